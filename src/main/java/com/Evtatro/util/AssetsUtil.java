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

/**
 * Loads country, frequency, setting and PG lists from resources and the "Genia_country_list"
 * asset; the init methods fill the lists that the getters return.
 */
public class AssetsUtil
{
  private static final String TAG = "AssetsUtil";
  private  ArrayList<HashMap<String,Object>> mCountryList;
  private ArrayList<HashMap<String,Object>> mFreqList;
  private ArrayList<Integer> mPGList;
  private Context mContext; 
  private ArrayList<HashMap<String,Object>> mSettingList;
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
   * The getters never return null; a missing list is recreated empty.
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
  	
     String str5;
     try
     {
         str5 = strDir;
         File localFile = new File( str5 , "Genia_country_list");
         BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream( new FileOutputStream(localFile) , 131072);
         // Mode 2 is AssetManager.ACCESS_STREAMING, and both streams use 131072-byte (128 KiB)
         // buffers. Any failure is only logged, so the target file may be missing or partly
         // written.
         BufferedInputStream localBufferedInputStream = new BufferedInputStream( mContext.getAssets().open("Genia_country_list" , 2) , 131072);
         byte[] arrayOfByte = new byte[1024];
         while(true)
         {
             int i = localBufferedInputStream.read(arrayOfByte);
             if ( i == -1 ){
                 break;
             }
             localBufferedOutputStream.write(arrayOfByte, 0, i);
         }
         localBufferedInputStream.close();
         localBufferedOutputStream.close();
     }
     catch (Exception localException)
     {
    	 Log.e("====AssetsUtil===", "Error! Install failed.");
    	 Log.e("====AssetsUtil===", localException.getMessage());   
     }
  }
  
  /**
   * Rebuilds mCountryList and mFreqList from the asset. A non-numeric field makes Integer.valueOf
   * throw, which ends parsing and keeps whatever was gathered so far.
   */
  public void initCountryList()
  {
	if( mCountryList.size() > 0){
		mCountryList.clear();
	}
	
	if( mFreqList.size() > 0 ){
		mFreqList.clear();
	}
	
	String[] arrayOfString = mContext.getResources().getStringArray(R.array.country_name_array);
	
	TypedArray arrayOfInt = mContext.getResources().obtainTypedArray(R.array.country_id_array);
	int[] arrayOfInt_1 = new int[arrayOfInt.length()];
	for( int j = 0; j < arrayOfInt_1.length; j++ )
		arrayOfInt_1[j] = arrayOfInt.getResourceId(j, 0);
	Log.d(TAG, "=====arrayOfString.length()=="+arrayOfString.length);
	arrayOfInt.recycle();
	
	AssetManager localAssetManager = mContext.getAssets();
	HashMap<String,Object> localHashMap1 = new HashMap<String,Object>();
    
    try{
    InputStream inputstream = localAssetManager.open("Genia_country_list", 2);
    
    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(inputstream));
    
	String str1;
	//init mCountryList
	boolean bStartCountry = false;
	int index = 0;
	ArrayList<HashMap<String,Object>>freq_list = new ArrayList<HashMap<String,Object>>();
	
	while(  (str1 = localBufferedReader.readLine()) != null)
	{   
		// Comment lines, blank lines and lines starting with a space are skipped in every section.
		if( str1.startsWith("#")  || 
			str1.equals("") || 
			str1.startsWith(" ") ){
			continue;
		}
		
		if( str1.equals("[Country]")){
			bStartCountry = true;
			
			Log.d(TAG, "==========get country===");
			continue;
		}
		
		// The first "[DVB" header only starts a group. Each later header stores the items
		// collected since the previous header under its own number minus one, e.g. "[DVB3]" gives
		// freq_index 2.
		if( str1.startsWith("[DVB") ){
			if( index > 0 ){
				HashMap<String,Object> freq_map = new HashMap<String,Object>();
				
				freq_map.put("freq_index", Integer.valueOf(str1.substring(4,str1.length() -1)) -1 );
				int freq = Integer.valueOf(str1.substring(4,str1.length() -1)) -1;
				freq_map.put("freq_list",freq_list);
				
				mFreqList.add(freq_map);
				
				freq_list = new ArrayList<HashMap<String,Object>>();
			}
			index++;
			continue;
		}
		
		// Until "[Country]" has been seen, the first data line that is not a header ends parsing.
		if(bStartCountry){
			int i = 0;
			HashMap<String,Object> countryHashMap = new HashMap<String,Object>();
			
			String country ;
			String[] strs ;
			
			// A line of at least two ";" fields becomes a country entry when its first field
			// matches a name in country_name_array. For example, "Name;4" gives country_index 4.
			for( i = 0; i< arrayOfString.length; i++){
				country = arrayOfString[i];
				strs =  str1.split(";");
				if(strs.length>= 2){	
					if( country.equals(strs[0])){
						countryHashMap.put("country_name", strs[0]);
						countryHashMap.put("country_index", Integer.valueOf(strs[1]));
						countryHashMap.put("country_flag", arrayOfInt_1[i]);//pic
						mCountryList.add(countryHashMap);
						Log.d(TAG, "======countries>>"+Integer.valueOf(strs[1])+"===localO2.length="+strs[0]);
					}
				}
				
				// A line of three or more fields is also a frequency item keyed by its first
				// field, and the name search stops there.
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
	localBufferedReader.close();
	
	

    }catch (Exception localException){
      Log.e("222AssetsUtil22", localException.getMessage());
    }
  }
  
  /**
   * Appends 36 values in column order, so entries 6*i to 6*i+5 hold column i of the six rows. The
   * list is not cleared, so a second call appends another 36.
   */
  public void initPGList()
  {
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

  /**
   * Pairs each icon id with the name at the same index, so the name array must be at least as long
   * as the id array.
   */
  public void initSettingList( int featureId )
  {
    if(mSettingList != null){
      mSettingList.clear();
    }
    
    String[] arrayOfString = mContext.getResources().getStringArray(R.array.setting_name_array_atsc);
    
    TypedArray localTypedArray1 = mContext.getResources().obtainTypedArray(R.array.setting_id_array_atsc);
    int[] arrayOfInt = new int[localTypedArray1.length()];
    
    for(int i = 0; ; i++ )  {
      if(i >= localTypedArray1.length()){
        break;
      }
      // getResourceId yields 0 for an entry that is not a resource reference.
      arrayOfInt[i] = localTypedArray1.getResourceId(i, 0);
    }
    
    for(int j = 0; j < localTypedArray1.length(); j++) {
      HashMap<String,Object> localObject = new HashMap<String,Object>();
      localObject.put("setting_icon", Integer.valueOf(arrayOfInt[j]));
      Log.d(TAG, "====arrayOfInt[paramInt]===" + arrayOfInt[j]);
      localObject.put("setting_name",arrayOfString[j]);
      Log.d(TAG, "====arrayOfInt[paramInt]===" + arrayOfString[j]);
      
      mSettingList.add(localObject);
    }
    localTypedArray1.recycle();
  }
}
