/*
 * Drives a channel-scan screen. A country row and a frequency button each open an in-place list,
 * and a scan button starts or stops a transponder scan through the MainActivity's mDVBClient.
 * mPageID records which sub-page is open: none, the country list, the frequency list or a running
 * scan. The show and hide methods check or set it so only one is active at a time. The chosen
 * country and start-frequency positions are stored as ints in the "config" preferences. The
 * activity reports scan state back through UpdateScanProgress, UpdateScanChannelNum and
 * ScanFinished.
 */
package com.melneren.tv;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanFragment extends Fragment {
	private final String SHARE_FILE = "config";
	private final String SHARE_COUNTRY = "share_country";
	private final String SHARE_FREQ = "share_freq";
	private static String TAG = "ScanFragment";
	private TextView mTextCountry;
	private Button mBtnFreq;
	private Button mBtnScan;
	private View mView;
	private LinearLayout mLayoutCountry;
	private ListView mListCountry;
	private ListView mListFreq;
	private ArrayList<HashMap<String, Object>> mArrayCountry;
	private ArrayList<HashMap<String, Object>> mArrayFreq;
	private CountryAdapter mAdapterCountry;
	private FreqAdapter mAdapterFreq;
	/**
	 * Holds the "country_index" whose "freq_list" is cached in mFreqList; -1 means nothing is
	 * cached yet.
	 */
	private int mFreqIndex = -1;
	private ArrayList<HashMap<String, Object>> mFreqList;
	private TextView mTextChNum,mTextScanState,mTextScanFreq;
	private ProgressBar mProgressBar;
	/**
	 * Means no sub-page is open. The other PAGE_ values mark the country list, the frequency list
	 * and a running scan.
	 */
	private final int PAGE_NULL = 0xff;
	private final int PAGE_SCAN_COUNTRIES = 3;
	private final int PAGE_SCAN_FREQS = 4;
	private final int PAGE_SCAN_START = 5;
	private int mPageID = PAGE_NULL;//0xff:NULL, 3:country, 4:Freq, 5:start
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_scan, null);
		// The view is inflated without a parent, so no root layout params are applied; they are
		// set here to fill the container.
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mLayoutCountry = (LinearLayout)mView.findViewById(R.id.layout_country);
		Log.d(TAG, "==mLayoutCountry===="+mLayoutCountry+",,,"+mView+",,,,"+mTextCountry);
		mTextCountry = (TextView)mView.findViewById(R.id.text_country_name);
		Log.d(TAG, "==mLayoutCountry===="+mLayoutCountry+",,,"+mView+",,,,"+mTextCountry);
		mLayoutCountry.setOnClickListener(mClickListener);
		mTextCountry = (TextView)mView.findViewById(R.id.text_country_name);
		mBtnFreq = (Button)mView.findViewById(R.id.button_freq);
		mBtnFreq.setOnClickListener(mClickListener);
		mBtnScan = (Button)mView.findViewById(R.id.button_scan);
		mBtnScan.setOnClickListener(mClickListener);
		mBtnScan.setText(getResources().getString(R.string.scan_start));
		SharedPreferences sp = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		// The saved country position is pushed to mDVBClient before getFreqList is called, because
		// getFreqList reads the current country back from mDVBClient.
		int countryIndex = sp.getInt(SHARE_COUNTRY, 0);
		((MainActivity)getActivity()).mDVBClient.setCountryIndex(countryIndex);
		int freqIndex = sp.getInt(SHARE_FREQ, 0);
		HashMap<String, Object> item = ((MainActivity)getActivity()).mAssetsUtil.getCountryList().get(countryIndex);
		mTextCountry.setText(item.get("country_name").toString());
		// freqIndex is a position within the frequency list of the country that was just set.
		HashMap<String, Object> freqItem = getFreqList().get(freqIndex);
		mBtnFreq.setText(freqItem.get("freq_item").toString());
		return mView;
	}
	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");
		// Leaving the screen during a scan resets the scan widgets and tells mDVBClient to stop
		// searching.
		if(mPageID == PAGE_SCAN_START){
			hideStartFreq();
			((MainActivity)getActivity()).mDVBClient.stopSeachChannel();
		}
		super.onDestroyView();
	}
	/**
	 * Maps the current country to its "country_index" and returns the matching "freq_list" from
	 * the assets. When that index equals mFreqIndex, the cached list is returned without a search.
	 * For example, a country at position 2 with country_index 5 selects the entry whose
	 * "freq_index" is 5. If no entry matches, the previous mFreqList is returned unchanged and may
	 * be null. The loop runs to the end, so the last matching entry wins.
	 */
	private ArrayList<HashMap<String, Object>> getFreqList(){
		int countryIndex = ((MainActivity)getActivity()).mDVBClient.getCountryIndex();
		HashMap<String, Object> country = ((MainActivity)getActivity()).mAssetsUtil.getCountryList().get(countryIndex);
		int index = (Integer) country.get("country_index");
		Log.d(TAG, "countryIndex="+countryIndex+",index="+index+",mFreqIndex="+mFreqIndex);
		if(index == mFreqIndex){
			return mFreqList;
		}else{
			for(HashMap<String, Object> map : ((MainActivity)getActivity()).mAssetsUtil.getFreqList()){
				if(index == (Integer)map.get("freq_index")){
					mFreqIndex = index;
					mFreqList = (ArrayList<HashMap<String, Object>>)map.get("freq_list");
				}
			}
		}
		
		return mFreqList;
	}
	/**
	 * Swaps the country row for the country list and highlights the saved position. It also
	 * re-applies that position to mDVBClient.
	 */
	private void initCountryList(View v){
		mPageID = PAGE_SCAN_COUNTRIES;
		mListCountry = (ListView)v.findViewById(R.id.list_country);
		mLayoutCountry.setVisibility(View.INVISIBLE);
		mListCountry.setVisibility(View.VISIBLE);
		mListCountry.setOnItemClickListener(mCountryClickListener);
		mArrayCountry = ((MainActivity)getActivity()).mAssetsUtil.getCountryList();
		mAdapterCountry = new CountryAdapter(getActivity(), 
				mArrayCountry, R.layout.country_item,
				new String[] { "country_name" },
				new int[] { R.id.text_country });
		mListCountry.setAdapter(mAdapterCountry);
		int index = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getInt(SHARE_COUNTRY, 0);
		((MainActivity)getActivity()).mDVBClient.setCountryIndex(index);
		mAdapterCountry.setSelected(index);
		mAdapterCountry.notifyDataSetChanged();
	}
	/**
	 * Replaces the frequency button with the current country's frequencies and highlights the
	 * saved start position.
	 */
	private void initFreqList(View v){
		mPageID = PAGE_SCAN_FREQS;
		mListFreq = (ListView)v.findViewById(R.id.list_freq);
		mListFreq.setVisibility(View.VISIBLE);
		mBtnFreq.setVisibility(View.INVISIBLE);
		mListFreq.setOnItemClickListener(mFreqClickListener);
		mArrayFreq = getFreqList();
		mAdapterFreq = new FreqAdapter(getActivity(), 
				mArrayFreq, R.layout.freq_item,
				new String[] { "freq_item" },
				new int[] { R.id.text_freq });
		mListFreq.setAdapter(mAdapterFreq);
		int index = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getInt(SHARE_FREQ, 0);
		mAdapterFreq.setSelected(index);
		mAdapterFreq.notifyDataSetChanged();
	}
	private void initStartFreq(View v){
		mPageID = PAGE_SCAN_START;
		// The scan button turns into a stop button. The country and frequency controls stay
		// unclickable until the scan finishes or hideStartFreq() makes them clickable again.
		mBtnScan.setText(getResources().getString(R.string.scan_stop));
		mTextChNum = (TextView)v.findViewById(R.id.text_scan_number);
		mTextChNum.setText("");
		mTextScanState = (TextView)v.findViewById(R.id.text_scan_state);
		mTextScanState.setText(getResources().getString(R.string.scan_state_start));
		mTextScanFreq = (TextView)v.findViewById(R.id.text_scan_freq);
		mTextScanFreq.setText("");
		mProgressBar = (ProgressBar)v.findViewById(R.id.progress_scan);
		// Progress runs from 0 to 100, which matches the cap checked in UpdateScanProgress.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mTextChNum.setVisibility(View.VISIBLE);mTextScanState.setVisibility(View.VISIBLE);
		mTextScanFreq.setVisibility(View.VISIBLE);mProgressBar.setVisibility(View.VISIBLE);
		// The lists are only created once they have been opened, so the null checks skip lists
		// that were never shown.
		if(mListCountry != null){
			mListCountry.setVisibility(View.GONE);
			mLayoutCountry.setVisibility(View.VISIBLE);
		}
		if(mListFreq != null){
			mListFreq.setVisibility(View.GONE);
			mBtnFreq.setVisibility(View.VISIBLE);
		}
		mLayoutCountry.setClickable(false);
		mBtnFreq.setClickable(false);
	}
	/**
	 * Called when a scan completes. The channel count and state text stay visible, and resetting
	 * mPageID makes the next scan-button click start a new scan.
	 */
	public void ScanFinished(){
		mTextScanFreq.setVisibility(View.INVISIBLE);
		mTextScanState.setText(getResources().getString(R.string.scan_state_finish));
		mBtnScan.setText(getResources().getString(R.string.scan_start));
		((MainActivity)getActivity()).mDVBClient.stopSeachChannel();
		mLayoutCountry.setClickable(true);
		mBtnFreq.setClickable(true);
		mPageID = PAGE_NULL;
	}
	public void UpdateScanChannelNum(int num){
		// The R.string.scan_channel format must take one integer argument.
		String strChannel = String.format(getResources().getString(R.string.scan_channel), num);
		mTextChNum.setText(strChannel);
	}
	public void UpdateScanProgress(int progress, String strFreq){
		// Progress values above 100 are ignored. The null checks cover calls that arrive before
		// the scan page has been set up.
		if(mProgressBar != null && progress <= 100){
			mProgressBar.setProgress(progress);
			if(mTextScanFreq != null) mTextScanFreq.setText(strFreq);
		}
	}
	public void hideCountryList(){
		// Each hide method acts only when its own page is current, so callers can invoke them
		// without checking first.
		if(mPageID == PAGE_SCAN_COUNTRIES){
			mPageID = PAGE_NULL;
			mListCountry.setVisibility(View.GONE);
			mLayoutCountry.setVisibility(View.VISIBLE);
		}
	}
	public void hideFreqList(){
		if(mPageID == PAGE_SCAN_FREQS){
			mPageID = PAGE_NULL;
			mListFreq.setVisibility(View.GONE);
			mBtnFreq.setVisibility(View.VISIBLE);
		}
	}
	public void hideStartFreq(){
		if(mPageID == PAGE_SCAN_START){
			mPageID = PAGE_NULL;
			mTextChNum.setVisibility(View.INVISIBLE);mTextScanState.setVisibility(View.INVISIBLE);
			mTextScanFreq.setVisibility(View.INVISIBLE);mProgressBar.setVisibility(View.INVISIBLE);
			mBtnScan.setText(getResources().getString(R.string.scan_start));
			mLayoutCountry.setClickable(true);
			mBtnFreq.setClickable(true);
		}
	}
	public boolean isStartScan(){
		if(mPageID == PAGE_SCAN_START) return true;
		else return false;
	}
	/**
	 * Routes clicks by view id. Opening one list first closes the other, so only one list is
	 * visible at a time.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mLayoutCountry != null && v.getId() == mLayoutCountry.getId()){
				if(mPageID == PAGE_SCAN_FREQS) hideFreqList();
				initCountryList(mView);
			}else if(mBtnFreq != null && v.getId() == mBtnFreq.getId()){
				if(mPageID == PAGE_SCAN_COUNTRIES) hideCountryList();
				initFreqList(mView);
			}else if(mBtnScan != null && v.getId() == mBtnScan.getId()){
				// Only one list can be open, and each hide call does nothing unless its page is
				// current, so calling both is harmless.
				if(mPageID == PAGE_SCAN_COUNTRIES || mPageID == PAGE_SCAN_FREQS){
					hideCountryList();
					hideFreqList();
				}
				// With a saved start position of 3 and a 10-entry list, the scan runs from entry
				// 3's "freq_item" to entry 9's.
				if(mPageID != PAGE_SCAN_START){
					initStartFreq(mView);
					((MainActivity)getActivity()).stopPlay();
					SharedPreferences sp = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
					int startIndex = sp.getInt(SHARE_FREQ, 0);
					ArrayList<HashMap<String, Object>> freq = getFreqList();
					// The "freq_item" values must be Integer objects, or these casts throw
					// ClassCastException.
					int startFreq = (Integer) freq.get(startIndex).get("freq_item");
					int endFreq = (Integer) freq.get(freq.size()-1).get("freq_item");
					((MainActivity)getActivity()).mDVBClient.scan_transponder((int)startFreq, (int)endFreq, 0, 0);
				}else{//stop
					hideStartFreq();
					((MainActivity)getActivity()).mDVBClient.stopSeachChannel();
					mPageID = PAGE_NULL;
				}
			}
		}
	};
	private AdapterView.OnItemClickListener mCountryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// mDVBClient gets the new country before getFreqList runs, so the lookup uses the new
        	// country's list.
        	hideCountryList();
        	mTextCountry.setText(mArrayCountry.get(position).get("country_name").toString());
        	((MainActivity)getActivity()).mDVBClient.setCountryIndex(position);
        	mBtnFreq.setText(getFreqList().get(0).get("freq_item").toString());
        	//save selected country
        	SharedPreferences sharedPref = getActivity().getSharedPreferences(SHARE_FILE,0);
        	SharedPreferences.Editor editor = sharedPref.edit();
        	// The saved frequency position is reset to 0 because the old position referred to the
        	// previous country's list.
        	editor.putInt(SHARE_FREQ, 0);
        	editor.putInt(SHARE_COUNTRY, position);
    		// commit() writes synchronously, so the values are stored before the handler returns.
    		editor.commit();
        }
    };
    private AdapterView.OnItemClickListener mFreqClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	hideFreqList();
        	mBtnFreq.setText(mArrayFreq.get(position).get("freq_item").toString());
        	//save selected frequency
        	SharedPreferences sharedPref = getActivity().getSharedPreferences(SHARE_FILE,0);
        	SharedPreferences.Editor editor = sharedPref.edit();
        	// This position is later read as the scan's start frequency.
        	editor.putInt(SHARE_FREQ, position);
    		editor.commit();
        }
    };
}
