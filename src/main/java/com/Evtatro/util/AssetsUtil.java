/*
 * Loads country and frequency data from an app asset, plus setting entries from resource arrays,
 * into in-memory lists of maps that callers read through the getters. initCountryList parses the
 * country list asset against the country name and flag resource arrays, filling the country list
 * and per-section frequency lists. initSettingList pairs setting icons with names, and initPGList
 * fills a fixed table of 1 and -1 values. initAssetsResource copies the same asset out to the
 * directory given to the constructor. The getters hand back the live lists, so a list fetched
 * earlier reflects later init calls.
 */
package com.Evtatro.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.util.Log;

import com.melneren.tv.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetsUtil
{
  private static final String TAG = "AssetsUtil";
  private  ArrayList<HashMap<String,Object>> mCountryList;
  private ArrayList<HashMap<String,Object>> mFreqList;
  private ArrayList<Integer> mPGList;
  private Context mContext; 
  private ArrayList<HashMap<String,Object>> mSettingList;
  /**
   * The constructor always replaces this value with its argument, so the initial path is never
   * read.
   */
  private String strDir = "/storage/sdcard0";
  private final String strFileName = "Genia_country_list";
  
  public AssetsUtil(Context context,String strDir)
  {
    this.mContext = context;
    this.strDir = strDir;
	mCountryList = new ArrayList<HashMap<String,Object>>();
	mFreqList = new ArrayList<HashMap<String,Object>>();
	mSettingList = new ArrayList<HashMap<String,Object>>();
	mPGList = new ArrayList<Integer>();
  }
  
  /**
   * Returns the live list rather than a copy, so a caller's changes alter this object's state, and
   * a later initCountryList clears it in place.
   */
  public ArrayList<HashMap<String,Object>> getCountryList()
  { 
	if(mCountryList == null){
	    mCountryList = new ArrayList<HashMap<String,Object>>();
	}
	
    return mCountryList;
  }
  
  public ArrayList<HashMap<String,Object>>getFreqList()
  { 
	if(mFreqList == null){
		mFreqList = new ArrayList<HashMap<String,Object>>();
	}
	
    return mFreqList;
  }
  
  public ArrayList<Integer> getPGList()
  {  
	if(mPGList == null){
		mPGList = new ArrayList<Integer>();
	}
    return mPGList;
  }
  
  public ArrayList<HashMap<String,Object>>getSettingList()
  {  
	if(mSettingList == null){
		mSettingList = new ArrayList<HashMap<String,Object>>();
	}	
    return mSettingList;
  }
  
  // Copies the country list asset into strDir.
  public void initAssetsResource()  {
  	
     try
     {
         // The output file is opened before the asset, so an existing file is truncated even when
         // the asset cannot be opened.
         File file = new File( strDir , strFileName);
         BufferedOutputStream output = new BufferedOutputStream( new FileOutputStream(file) , 131072);
         // Both streams use 131072-byte (128 KiB) buffers. Any failure is only logged, so the
         // target file may be missing or partly written.
         BufferedInputStream input = new BufferedInputStream( mContext.getAssets().open(strFileName , AssetManager.ACCESS_STREAMING) , 131072);
         byte[] buffer = new byte[1024];
         while(true)
         {
             int count = input.read(buffer);
             if ( count == -1 ){
                 break;
             }
             output.write(buffer, 0, count);
         }
         input.close();
         output.close();
     }
     catch (Exception e)
     {
    	 Log.e("====AssetsUtil===", "Error! Install failed.");
    	 Log.e("====AssetsUtil===", e.getMessage());   
     }
  }
  
  /**
   * Precondition: country_id_array holds a flag resource for each entry of country_name_array,
   * matched by position. A failing parse, such as a non-numeric field, jumps to the catch, which
   * only logs, leaving the lists partly filled.
   */
  public void initCountryList()
  {
	if( mCountryList.size() > 0){
		mCountryList.clear();
	}
	
	if( mFreqList.size() > 0 ){
		mFreqList.clear();
	}
	
	String[] countryNames = mContext.getResources().getStringArray(R.array.country_name_array);
	
	TypedArray flagArray = mContext.getResources().obtainTypedArray(R.array.country_id_array);
	// Entries that are not resources become 0, the default passed to getResourceId.
	int[] flagIds = new int[flagArray.length()];
	for( int j = 0; j < flagIds.length; j++ )
		flagIds[j] = flagArray.getResourceId(j, 0);
	Log.d(TAG, "=====countryNames.length()=="+countryNames.length);
	flagArray.recycle();
	
	AssetManager assetManager = mContext.getAssets();
    
    try{
    InputStream inputstream = assetManager.open(strFileName, AssetManager.ACCESS_STREAMING);
    
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
    
	String line;
	//init mCountryList
	boolean bStartCountry = false;
	int index = 0;
	ArrayList<HashMap<String,Object>>freq_list = new ArrayList<HashMap<String,Object>>();
	
	while(  (line = reader.readLine()) != null)
	{   
		// Comment lines, blank lines and lines starting with a space are skipped anywhere in the
		// file.
		if( line.startsWith("#")  || 
			line.equals("") || 
			line.startsWith(" ") ){
			continue;
		}
		
		if( line.equals("[Country]")){
			bStartCountry = true;
			
			Log.d(TAG, "==========get country===");
			continue;
		}
		
		// Each [DVBn] header stores the items gathered since the previous header. For example,
		// reaching [DVB3] stores them with freq_index 3 - 1 = 2, taken from the text between
		// "[DVB" and the last character. The first header stores nothing, so items read before it
		// join the next section's list, and items after the last header are never stored.
		if( line.startsWith("[DVB") ){
			if( index > 0 ){
				HashMap<String,Object> freq_map = new HashMap<String,Object>();
				
				freq_map.put("freq_index", Integer.valueOf(line.substring(4,line.length() -1)) -1 );
				freq_map.put("freq_list",freq_list);
				
				mFreqList.add(freq_map);
				
				freq_list = new ArrayList<HashMap<String,Object>>();
			}
			index++;
			continue;
		}
		
		// Once [Country] has been seen, every later line, including those under [DVB] headers, is
		// handled here. Any other line before [Country] ends the parse.
		if(bStartCountry){
			int i = 0;
			HashMap<String,Object> countryHashMap = new HashMap<String,Object>();
			
			String country ;
			String[] strs ;
			
			// A line with at least two fields adds a country entry for each name equal to its
			// first field, with that name's flag. A line with three or more fields also adds its
			// first field as a frequency item and leaves the loop after the first name, so it is
			// matched only against countryNames[0]. An empty name array skips every line.
			for( i = 0; i< countryNames.length; i++){
				country = countryNames[i];
				strs =  line.split(";");
				if(strs.length>= 2){	
					if( country.equals(strs[0])){
						countryHashMap.put("country_name", strs[0]);
						countryHashMap.put("country_index", Integer.valueOf(strs[1]));
						countryHashMap.put("country_flag", flagIds[i]);//pic
						mCountryList.add(countryHashMap);
						Log.d(TAG, "======countries>>"+Integer.valueOf(strs[1])+"===localO2.length="+strs[0]);
					}
				}
				
				if(strs.length>= 3){
					HashMap<String,Object> freq_item_map = new HashMap<String,Object>();
					freq_item_map.put("freq_item", Integer.valueOf(strs[0]));
					freq_list.add(freq_item_map);
					break;
				}
			}
			
			
		}else{
			break;
		}
	}
	
	for( int i =0; i< mFreqList.size(); i++)
	{
		Log.d(TAG, "===========sss="+mFreqList.get(i).get("freq_index")+"=="+mFreqList.get(i).get("freq_list"));
	}
	reader.close();
	
	

    }catch (Exception e){
      Log.e("222AssetsUtil22", e.getMessage());
    }
  }
  
  public void initPGList()
  {
    // Appends 36 values column by column: position 6*i + r holds entry i of row r, so the first
    // six values are 1, -1, -1, -1, -1, -1. The list is not cleared, so each call appends another
    // 36.
    for(int i = 0; i < 6; i++)
    {
      mPGList.add(Integer.valueOf(new int[]{1, 1, 1, 1, 1, 1}[i]));
      mPGList.add(Integer.valueOf(new int[]{-1, 1, -1, -1, -1, -1}[i]));
      mPGList.add(Integer.valueOf(new int[]{-1, -1, -1, 1, 1, 1}[i]));
      mPGList.add(Integer.valueOf(new int[]{-1, -1, -1, 1, 1, 1}[i]));
      mPGList.add(Integer.valueOf(new int[]{-1, -1, -1, 1, 1, 1}[i]));
      mPGList.add(Integer.valueOf(new int[]{-1, -1, -1, 1, 1, -1}[i]));
    }
  }

  public void initSettingList( int featureId )
  {
    if(mSettingList != null){
      mSettingList.clear();
    }
    
    String[] settingNames = mContext.getResources().getStringArray(R.array.setting_name_array_atsc);
    
    TypedArray iconArray = mContext.getResources().obtainTypedArray(R.array.setting_id_array_atsc);
    int[] iconIds = new int[iconArray.length()];
    
    for(int i = 0; i < iconArray.length(); i++ )  {
      iconIds[i] = iconArray.getResourceId(i, 0);
    }
    
    // Builds one entry per icon, so setting_name_array_atsc needs at least as many names as
    // setting_id_array_atsc has icons.
    for(int j = 0; j < iconArray.length(); j++) {
      HashMap<String,Object> setting = new HashMap<String,Object>();
      setting.put("setting_icon", Integer.valueOf(iconIds[j]));
      Log.d(TAG, "====iconIds[j]===" + iconIds[j]);
      setting.put("setting_name",settingNames[j]);
      Log.d(TAG, "====settingNames[j]===" + settingNames[j]);
      
      mSettingList.add(setting);
    }
    // Recycled only after the last length() call, since a recycled TypedArray must not be used
    // again.
    iconArray.recycle();
  }
}
