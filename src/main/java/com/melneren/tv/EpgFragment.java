/*
 * Shows a slide-in programme guide for the current channel, with one radio button per day for
 * today and the next six days. showEpgFragment labels the buttons and checks the first one, which
 * fires the checked-change listener; parseEPG turns the chosen day offset into a window of seconds
 * and starts an asynchronous query on the event table. When the query completes, EPGQueryHandler
 * rebuilds mArrayEPG, the same list the EPGAdapter reads, and posts MSG_EPG_UPDATED so
 * mUpdateUIHandler refreshes the list. Tapping a row marks it selected in the adapter, which
 * expands its description. onCreateView must have run before show or hide is called, since both
 * use the views it finds.
 */
package com.melneren.tv;

import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Evtatro.tvservice.DVBClient;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EpgFragment extends Fragment{
		private static String TAG = "EpgFragment";
		private ListView mListEPG;
		private LinearLayout mLayoutEPG;
		private TextView mTextEPGName;
		private TextView mTextEPGDate;
		
		/**
		 * Only has to match between the query callback that sends it and mUpdateUIHandler, which
		 * handles it.
		 */
		private final int MSG_EPG_UPDATED = 9;
		/**
		 * Shared by reference with mAdapterEPG; it is cleared and refilled in place on each query
		 * result and only reassigned in onCreateView.
		 */
		private ArrayList<HashMap<String, Object>> mArrayEPG;
		private EPGAdapter mAdapterEPG;
		
		private RadioButton mBtnDay1;
		private RadioButton mBtnDay2;
		private RadioButton mBtnDay3;
		private RadioButton mBtnDay4;
		private RadioButton mBtnDay5;
		private RadioButton mBtnDay6;
		private RadioButton mBtnDay7;
		
		private RadioGroup mRadioGroup;
		
		/**
		 * Token passed to startQuery and checked in onQueryComplete to pick out guide results.
		 */
		private final int TOKEN_FULL_EPG = 1;
		
	    /**
	     * The cast to long comes before the multiply; a value such as 1,700,000,000 seconds times
	     * 1000 would overflow int.
	     */
	    private Date formate_event_time(int time){
	    	return new Date((long)time*1000);
	    }
		public void showEpgFragment() {
			
		    Date date = new Date(((MainActivity)this.getActivity()).mDVBClient.epg_get_utc_time()*1000L);
		   
		    date = new Date(System.currentTimeMillis());
			Log.e("时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) 
							+ ",,,,,,,,date2,,," + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))
							+ ",,,,,," + ((MainActivity)this.getActivity()).mDVBClient.epg_get_utc_time());
		    Log.d(TAG, "date=" + new SimpleDateFormat("yyyy-MM-dd-EE").format(date));
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    
		    mTextEPGDate.setText(dateFormat.format(date));
		 
		    // Each button gets the abbreviated weekday of today plus its offset, uppercased; the
		    // lenient Calendar rolls a day past month end into the next month, so the labels stay
		    // in sequence.
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(date);
		    SimpleDateFormat dayFormat = new SimpleDateFormat("EE");
  
		    String dayName =dayFormat.format(calendar.getTime());
		    mBtnDay1.setText(dayName.toUpperCase());
		    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1); 
		    dayName = dayFormat.format(calendar.getTime());
		    mBtnDay2.setText(dayName.toUpperCase());
		    
		    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1); 
		    dayName = dayFormat.format(calendar.getTime());
		    mBtnDay3.setText(dayName.toUpperCase());
		    
		    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1); 
		    dayName = dayFormat.format(calendar.getTime());
		    mBtnDay4.setText(dayName.toUpperCase());
		    
		    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1); 
		    dayName = dayFormat.format(calendar.getTime());
		    mBtnDay5.setText(dayName.toUpperCase());
		    
		    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1); 
		    dayName = dayFormat.format(calendar.getTime());
		    mBtnDay6.setText(dayName.toUpperCase());
		    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1); 
		    dayName = dayFormat.format(calendar.getTime());
		    mBtnDay7.setText(dayName.toUpperCase());
			
		    // Checking the first button fires mCheckedListener, which loads today's guide; this
		    // only fires on a change, which is why hideEpgFragment clears the check.
		    mBtnDay1.setChecked(true);

			// The header names the channel the client reports as current; parseEPG queries events
			// for that same index.
			mTextEPGName.setText(((MainActivity)this.getActivity()).mDVBClient.getChannelName(((MainActivity)this.getActivity()).mDVBClient.getCurrentChannelIndex()));
			mLayoutEPG.setVisibility(View.VISIBLE);
			mLayoutEPG.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.left_in));
		}
		public void hideEpgFragment() {
			
			// clearCheck reports a checked id of -1 to the listener, which matches no button, so
			// hiding starts no query.
			mLayoutEPG.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.left_out));
			mLayoutEPG.setVisibility(View.GONE);
			mRadioGroup.clearCheck();
		}
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
			// Also wires the day buttons and list clicks and builds the adapter; the guide panel
			// starts hidden until showEpgFragment is called.
			View	contentView = inflater.inflate(R.layout.epg, container, false);
				mLayoutEPG = (LinearLayout) contentView.findViewById(R.id.layout_epg);
				mTextEPGName = (TextView) contentView.findViewById(R.id.text_ch_name);
				mTextEPGDate = (TextView) contentView.findViewById(R.id.text_date);
				mListEPG = (ListView) contentView.findViewById(R.id.list_epg);
				mBtnDay1 = (RadioButton) contentView.findViewById(R.id.button_day1);
				mBtnDay2 = (RadioButton) contentView.findViewById(R.id.button_day2);
				mBtnDay3 = (RadioButton) contentView.findViewById(R.id.button_day3);
				mBtnDay4 = (RadioButton) contentView.findViewById(R.id.button_day4);
				mBtnDay5 = (RadioButton) contentView.findViewById(R.id.button_day5);
				mBtnDay6 = (RadioButton) contentView.findViewById(R.id.button_day6);
				mBtnDay7 = (RadioButton) contentView.findViewById(R.id.button_day7);
				mRadioGroup = (RadioGroup) contentView.findViewById(R.id.group_date);
				mRadioGroup.setOnCheckedChangeListener(mCheckedListener);
				mListEPG = (ListView) contentView.findViewById(R.id.list_epg);
				mListEPG.setOnItemClickListener(mEPGClickListener);
			
					mArrayEPG = new ArrayList<HashMap<String, Object>>();
					// The from/to arrays only feed the adapter's bind path; its getView reads the
					// three EPG keys directly.
					mAdapterEPG = new EPGAdapter(this.getActivity(), mArrayEPG, R.layout.epg_item, new String[]{EPGAdapter.ITEM_EPG_TIME, EPGAdapter.ITEM_EPG_CONTENT, EPGAdapter.ITEM_EPG_DESC}, new int[]{R.id.text_epg_time,R.id.text_epg_name,R.id.text_epg_desc});
					mListEPG.setAdapter(mAdapterEPG);
				mLayoutEPG.setVisibility(View.GONE);
			return contentView	;
		}
		
		/**
		 * Formats start and end seconds as local HH:mm joined by "--"; a programme from 20:00 to
		 * 21:30 local time gives "20:00--21:30".
		 */
		private String refresh_event_time(int start_time, int end_time){
	    	Date date_start = formate_event_time(start_time);
	    	Date date_end = formate_event_time(end_time);
	    	
			
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	
	    	

	    	String str_start = dateFormat.format(date_start);
	    	String str_end = dateFormat.format(date_end);
	    	
	    	String return_time = str_start + "--" + str_end;
	    	
	    	return return_time;
		}
		
		
		/**
		 * Created on the first query and reused, so later results arrive through the same
		 * instance.
		 */
		private EPGQueryHandler mEPGQueryHandler = null;
		/**
		 * Maps each button to a day offset, 0 for the first through 6 for the seventh; any other
		 * id, including -1 from clearCheck, does nothing.
		 */
		RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == mBtnDay1.getId()){
					parseEPG(0);
				}
				else if(checkedId == mBtnDay2.getId()){
					parseEPG(1);
				}
				else if(checkedId == mBtnDay3.getId()){
					parseEPG(2);
				}
				else if(checkedId == mBtnDay4.getId()){
					parseEPG(3);
				}
				else if(checkedId == mBtnDay5.getId()){
					parseEPG(4);
				}
				else if(checkedId == mBtnDay6.getId()){
					parseEPG(5);
				}
				else if(checkedId == mBtnDay7.getId()){
					parseEPG(6);
				}
			
			}
		};
			
		/**
		 * Takes a day offset from today, queries that day's events for the current channel and
		 * returns at once; the list fills when the query callback runs.
		 */
		private void parseEPG(int date){
				
				// With no channels there is nothing to look up, so the list is left as it was.
				if(((MainActivity)this.getActivity()).mDVBClient.getChannelSize() > 0){
					
					int curr_index = ((MainActivity)this.getActivity()).mDVBClient.getCurrentChannelIndex();
					Bundle curr_bundle = ((MainActivity)this.getActivity()).mDVBClient.get_channel_info(curr_index);	
					// The service and transport stream ids pick out the channel's events in the
					// event table.
					int service_id = curr_bundle.getInt("ServiceId");
					int ts_id = curr_bundle.getInt("ts_id");
					curr_bundle.getInt("network_id");
						
					// Now is in seconds; the window below is built from this client time, not the
					// device clock.
					int now = ((MainActivity)this.getActivity()).mDVBClient.epg_get_utc_time();
					Log.d(TAG, "now=" + now);
						
					// Today: from now until midnight; other days: the whole day from midnight to midnight
					Calendar cal = Calendar.getInstance();
					// Because now*1000L is a whole number of seconds, the milliseconds are zero,
					// so the later division by 1000 is exact.
					cal.setTimeInMillis(now*1000L);
					if(date != 0){
						cal.set(Calendar.DATE, cal.get(Calendar.DATE) + date);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);

					}

					// Worked case: now is 15:30 on day D; for offset 0 the start is D 15:30 and
					// the end is D+1 00:00, while offset 2 gives D+2 00:00 to D+3 00:00.
					int start_time_one_day = (int)(cal.getTime().getTime()/1000);
					cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); 
					if(date == 0) { 
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
							
					}
					int end_time_one_day = (int)(cal.getTime().getTime()/1000);
						
					if(mEPGQueryHandler == null){
						mEPGQueryHandler = new EPGQueryHandler(this.getActivity().getContentResolver());
					}
					// Selects events that overlap the window, ending at or after its start and
					// starting at or before its end, so a programme already running at the start
					// is included; rows come back in start order.
					mEPGQueryHandler.startQuery(TOKEN_FULL_EPG, null, DVBClient.TABLE_EVENT, null,  
							"db_srv_id=" + service_id +
							" and db_ts_id=" + ts_id + 
							" and end>="+ start_time_one_day +
							" and start<=" + end_time_one_day,
							null,
							"start ASC");
						
		}		
			}
		  /**
		   * The callback runs on the thread that created the handler, here the one handling the
		   * radio-button change.
		   */
		  private class EPGQueryHandler extends AsyncQueryHandler{

			public EPGQueryHandler(ContentResolver cr) {
				super(cr);
			}
			
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if(token == TOKEN_FULL_EPG) {
					// The list is cleared before any check, so a null or empty result leaves the
					// guide blank rather than showing the previous day.
					mArrayEPG.clear();
					// A null cursor still triggers a refresh so the cleared list is drawn.
					if(cursor == null){
							mUpdateUIHandler.sendEmptyMessage(MSG_EPG_UPDATED);
							return;
					}
					if(cursor.getCount() == 0) {
							Log.d(TAG,"===========EPG getCount() == 0 ");
					}else{
						if(cursor.moveToFirst()){
							do{
								int start_time = cursor.getInt(cursor.getColumnIndex("start"));
								int end_time = cursor.getInt(cursor.getColumnIndex("end"));
								String temp = cursor.getString(cursor.getColumnIndex("name"));
								String temp_desc = cursor.getString(cursor.getColumnIndex("ext_descr"));
								// In a do-while, continue jumps to moveToNext, so a row with no
								// name is skipped without stalling the loop.
								if(temp == null)
									continue;
								
								HashMap<String,Object> item = new HashMap<String,Object>();
								item.put(EPGAdapter.ITEM_EPG_TIME, refresh_event_time(start_time, end_time));
								item.put(EPGAdapter.ITEM_EPG_CONTENT, temp);
								if(temp_desc != null)
									item.put(EPGAdapter.ITEM_EPG_DESC, temp_desc);
								
								mArrayEPG.add(item);
								SystemClock.sleep(10);
								}while(cursor.moveToNext());
						}
					}
					// Closed once rows are copied into maps; the adapter never reads the cursor.
					cursor.close();
					mUpdateUIHandler.sendEmptyMessage(MSG_EPG_UPDATED);
				  }
				}
			 	
			  }
		  
		  /**
		   * Created with no Looper argument, so it is bound to the looper of the thread that
		   * builds the fragment and refreshes the adapter there.
		   */
		  Handler mUpdateUIHandler = new Handler(){
			  @Override
				public void handleMessage(Message msg) {
				switch(msg.what){
					case MSG_EPG_UPDATED:
						{
							mAdapterEPG.notifyDataSetChanged();
						}
						break;

					default:
						break;
					
				}
			}
		};
		

		/**
		 * A tap only moves the highlight; invalidating makes the list redraw every row, so the old
		 * row collapses and the new one shows its description.
		 */
		private AdapterView.OnItemClickListener mEPGClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapterEPG.setSelected(position);
				mAdapterEPG.notifyDataSetInvalidated();
			}
		};



}
