/*
 * Runs the slide-in channel list panel, reading channels from the hosting MainActivity's
 * mDVBClient and reporting choices through ChannelListListener, which the activity must implement.
 * showChannelFragment rebuilds the row maps and adapter for either all channels or only favorites,
 * selects the current channel's row and slides the panel in. The TV and favorite buttons switch
 * mPageID and rebuild the list. A small expansion bar with favorite and EPG buttons is placed over
 * the selected row, using screen coordinates and the first visible position that the scroll
 * listener keeps in mIndexChannel.
 */
package com.melneren.tv;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelFragment extends Fragment {
	private static String TAG = "ChannelFragment";
	private RelativeLayout mLayoutChannel;	//频道列表的layout
	private LinearLayout mLayoutExpasion; //两个按钮的layout
	private LinearLayout mLayoutChannelTop;//顶部的layout
	private Button mBtnTV, mBtnFav;			//按钮
	private ImageButton mBtnExFav;
	private ImageButton mBtnExEPG;
	private ListView mListChannel;
	private ArrayList<HashMap<String, Object>> mArrayChannel;
	private ChannelAdapter mAdapterChannel;
	/**
	 * These are the two page modes held in mPageID: all channels, or favorites only.
	 */
	private final int PAGE_CHANNEL_LIST = 6;
	private final int PAGE_FAV_LIST = 9;
	private int mPageID;
	public interface ChannelListListener{
		void onChannelSelected(int channelIndex);	//channel 选中是的 接口
		void onShowEPG();	//显示EPG 的接口
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View superView = inflater.inflate(R.layout.channel, container, false);
		// The list starts at the top; the scroll listener keeps this value current afterwards.
		mIndexChannel = 0;
		mLayoutChannel = (RelativeLayout) superView.findViewById(R.id.layout_channel);
		mLayoutExpasion = (LinearLayout) superView.findViewById(R.id.layout_expasion);
		mLayoutChannelTop = (LinearLayout) superView.findViewById(R.id.layout_channel_top);
		//initialize the top button
		mBtnTV = (Button) superView.findViewById(R.id.button_tv);
		mBtnTV.setOnClickListener(mClickListener);	//各个按钮的OnClickListener
		mBtnFav = (Button) superView.findViewById(R.id.button_fav);
		mBtnFav.setOnClickListener(mClickListener);
		mBtnExFav = (ImageButton) superView.findViewById(R.id.button_ex_fav);
		mBtnExFav.setOnClickListener(mClickListener);
		mBtnExEPG = (ImageButton) superView.findViewById(R.id.button_ex_epg);
		mBtnExEPG.setOnClickListener(mClickListener);

		mListChannel = (ListView) superView.findViewById(R.id.list_channel);
		// Both panels start hidden, and showChannelFragment later makes the list visible.
		mLayoutChannel.setVisibility(View.GONE);
		mLayoutExpasion.setVisibility(View.GONE);

		// The panel opens on the full channel list the first time it is shown.
		mPageID = PAGE_CHANNEL_LIST;
		
		return superView;
	}
	//Show channel list view
	public void showChannelFragment(){
		if(mPageID == PAGE_FAV_LIST)
			mLayoutChannelTop.setBackgroundResource(R.drawable.ch_top_bg_fav);
		else if(mPageID == PAGE_CHANNEL_LIST)
			mLayoutChannelTop.setBackgroundResource(R.drawable.ch_top_bg_tv);
		mListChannel.setOnItemClickListener(mChannelClickListener);
		// The data and adapter are recreated on every call, so the previous selection is dropped
		// and set again below from the client's current channel.
		mArrayChannel = new ArrayList<HashMap<String, Object>>();
		mAdapterChannel = new ChannelAdapter(getActivity(), mArrayChannel, R.layout.channel_item, 
				new String[] { ChannelAdapter.ITEM_CHANNEL_NAME, ChannelAdapter.ITEM_CHANNEL_FAV },
				new int[] { R.id.text_channelname, R.id.image_favorite});
		mListChannel.setAdapter(mAdapterChannel);
		int channelSize = ((MainActivity)getActivity()).mDVBClient.getChannelSize();	//获取到channel 的总数
		if ( channelSize > 0){
			for (int i = 0; i < channelSize; i ++) {//遍历
				String channelName = ((MainActivity) getActivity()).mDVBClient
						.getChannelName(i);		//获取channel 名字
				int channelFavor = ((MainActivity) getActivity()).mDVBClient
						.getChannelfavor(i);		//获取channelfav
				// In favorites mode, channels with favor 0 are skipped, so row positions no longer
				// match channel indexes; ITEM_CHANNEL_INDEX keeps the real index.
				if (mPageID == PAGE_FAV_LIST && channelFavor == 0)
					continue;
				int channelLogo = setChannelLogo(channelName);	//设置channelLOGO
				HashMap<String, Object> channelInfo = new HashMap<String, Object>();
				if (channelLogo == -1) {							//如果LOGO没有 就设置默认的
					channelInfo.put(ChannelAdapter.ITEM_CHANNEL_ICON,
							R.drawable.image_channel);
				} else {
					channelInfo.put(ChannelAdapter.ITEM_CHANNEL_ICON,
							channelLogo);
				}
				channelInfo.put(ChannelAdapter.ITEM_CHANNEL_INDEX, i);
				channelInfo
						.put(ChannelAdapter.ITEM_CHANNEL_NAME, channelName);
				channelInfo
						.put(ChannelAdapter.ITEM_CHANNEL_FAV, channelFavor);

				channelInfo.put(ChannelAdapter.ITEM_CHANNEL_HD, R.drawable.res_sd);
				mArrayChannel.add(channelInfo);
			}
			int channelIndex = ((MainActivity) getActivity()).mDVBClient
					.getCurrentChannelIndex();
			// In favorites mode, the current channel is found by its stored index. For example,
			// favorites at channels 2, 5 and 9 with channel 5 current select row 1. Every
			// favorites row has a nonzero favor, so 1 is passed to show the remove icon. If the
			// current channel is not a favorite, nothing is selected.
			if (mPageID != PAGE_CHANNEL_LIST) {
				for (int i = 0; i < mArrayChannel.size(); i++) {
					if ((Integer) mArrayChannel.get(i).get(
							ChannelAdapter.ITEM_CHANNEL_INDEX) == channelIndex) {
						setExpasionPosition(i, mIndexChannel, 1);
						mAdapterChannel.setSelected(i);
						mListChannel.setSelection(i);
						break;
					}
				}
			} else {
				// In the full list a row's position equals its channel index, so the current index
				// is used directly as a position and must lie within the list.
				int fav = (Integer) mArrayChannel.get(channelIndex).get(
						ChannelAdapter.ITEM_CHANNEL_FAV);
				setExpasionPosition(channelIndex, mIndexChannel, fav);
				mAdapterChannel.setSelected(channelIndex);
				mListChannel.setSelection(channelIndex);
			}
		}

		mListChannel.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Tracks the first visible position so the expansion bar can be matched to an
				// on-screen child.
				mIndexChannel = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case SCROLL_STATE_FLING:
				case SCROLL_STATE_TOUCH_SCROLL:
					// While the list moves, the bar is hidden and then placed again beside the
					// selected row if that row is still on screen.
					mLayoutExpasion.setVisibility(View.GONE);
					int selected = mAdapterChannel.getSelected();
					if (selected != -1) {
						int fav = (Integer) mArrayChannel
								.get(selected)
								.get(ChannelAdapter.ITEM_CHANNEL_FAV);
						setExpasionPosition(selected, mIndexChannel, fav);
					}
					break;
				case SCROLL_STATE_IDLE:
					break;
				default:
					break;
				}
			}

		});

		mAdapterChannel.notifyDataSetChanged();
		mLayoutChannel.setVisibility(View.VISIBLE);
		Animation animaIn = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
		mLayoutChannel.startAnimation(animaIn);
		// The bar is hidden again here, so after a rebuild it appears only once the list is
		// scrolled or an item is clicked.
		mLayoutExpasion.setVisibility(View.GONE);
	}


	/**
	 * Converts a list position into a child index by subtracting top, the first visible position;
	 * index 12 with top 9 gives child 3. A negative result returns early, except for index 0,
	 * where the negative result reaches getChildAt, which finds no child, so nothing is shown.
	 */
	private void setExpasionPosition(int index, int top, int fav){
		int arg;
		if (index == 0) {
			arg = index - top;
		} else {
			arg = index - top;
			if(arg<0)
				return;
		}
		
		Rect rc = new Rect();
		mListChannel.getWindowVisibleDisplayFrame(rc);
		int[] absListY = new int[2];
		mListChannel.getLocationOnScreen(absListY);
		int[] absViewY = new int[2];
		View view = mListChannel.getChildAt(arg);
		if(view != null){
			view.getLocationOnScreen(absViewY);
			// Skips rows whose top is above the list's top or less than 73 pixels above the bottom
			// of the visible display frame, leaving the bar as it was.
			if (absViewY[1] < absListY[1] || rc.bottom - absViewY[1] < 73)
				return;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutExpasion
					.getLayoutParams();
			// The bar is aligned by writing the row's absolute screen y into its top margin.
			lp.topMargin = absViewY[1];
			mLayoutExpasion.setLayoutParams(lp);
			// Favor 1 shows the remove icon; any other value shows the add icon.
			if (fav == 1)
				mBtnExFav
						.setImageResource(R.drawable.expasion_fav_remove);
			else
				mBtnExFav
						.setImageResource(R.drawable.expasion_fav_add);
			mLayoutExpasion.setVisibility(View.VISIBLE);
		}
	}
	private Button.OnClickListener mClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mBtnTV != null && view.getId() == mBtnTV.getId()) {
				// Clicking the button of the page already shown still rebuilds and reselects the
				// list.
				if (mPageID != PAGE_CHANNEL_LIST) {
					mPageID = PAGE_CHANNEL_LIST;
				}
				showChannelFragment();

			} else if (mBtnFav != null && view.getId() == mBtnFav.getId()) {
				if (mPageID != PAGE_FAV_LIST) {
					mPageID = PAGE_FAV_LIST;
				}

				showChannelFragment();

			} else if (mBtnExFav != null && view.getId() == mBtnExFav.getId()) {
				setChannelFav();
			} else if (mBtnExEPG != null && view.getId() == mBtnExEPG.getId()) {
				// The list is hidden before the activity is asked to show the guide; the cast
				// requires the host activity to implement ChannelListListener.
				hideChannelFragment();
				((ChannelListListener)getActivity()).onShowEPG();
			}
		}

	};
	//Hide channel list view
	public void hideChannelFragment(){
		Animation animaOut = AnimationUtils.loadAnimation(getActivity(), R.anim.left_out);
		mLayoutChannel.startAnimation(animaOut);
		mLayoutChannel.setVisibility(View.GONE);
		mLayoutExpasion.setVisibility(View.GONE);
	}	
	
	private AdapterView.OnItemClickListener mChannelClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int channelIndex = (Integer) mArrayChannel.get(position).get(ChannelAdapter.ITEM_CHANNEL_INDEX);
			// Clicking the channel already playing does nothing. Otherwise the row is highlighted,
			// the bar moves to it, and the activity is told to switch to the channel's real index.
			if(channelIndex != ((MainActivity)getActivity()).mDVBClient.getCurrentChannelIndex()){
				int fav = (Integer) mArrayChannel.get(position).get(ChannelAdapter.ITEM_CHANNEL_FAV);
				setExpasionPosition(position, mIndexChannel, fav);
				mAdapterChannel.setSelected(position);
				mAdapterChannel.notifyDataSetInvalidated();
				((ChannelListListener)getActivity()).onChannelSelected(channelIndex);
				
			}
		}
		
	};
	/**
	 * First visible list position; the scroll listener writes it, and onCreateView resets it to 0.
	 */
	private int mIndexChannel;
	/**
	 * 设置频道收藏
	 */
	private void setChannelFav(){
		// Expects a selected row, because the selected position indexes mArrayChannel directly.
		int selectedIndex = mAdapterChannel.getSelected();
		int selectedFav = (Integer) mArrayChannel.get(selectedIndex).get(ChannelAdapter.ITEM_CHANNEL_FAV);
		// Toggles the flag: favor 1 becomes 0 and any other value becomes 1, and the bar icon
		// switches to offer the opposite action.
		int fav = 1;
		if(selectedFav == 1){
			fav = 0;
			mBtnExFav.setImageResource(R.drawable.expasion_fav_add);
		}else{
			mBtnExFav.setImageResource(R.drawable.expasion_fav_remove);
		}

		int channelIndex = (Integer) mArrayChannel.get(selectedIndex).get(ChannelAdapter.ITEM_CHANNEL_INDEX);
		((MainActivity)getActivity()).mDVBClient.setChannelfavor(channelIndex, fav);
		// The row map is updated along with the client so the star refreshes without a rebuild; in
		// favorites mode the row stays listed until the next rebuild.
		mArrayChannel.get(selectedIndex).put(ChannelAdapter.ITEM_CHANNEL_FAV, fav);
		
		mAdapterChannel.notifyDataSetChanged();
		
	}
	/**
	 * 根据频道名称查找频道图标
	 * 
	 * @param channelName 频道名称
	 * @return 图标资源ID，找不到时返回-1
	 */
	private int setChannelLogo(String channelName) {
		String[] logoNameArray = getActivity().getResources().getStringArray(
				R.array.channel_name_array);
		int logo = -1;

		// Names are lower-cased and stripped of all spaces before matching channel_name_array; for
		// example, "My Channel" becomes "mychannel".
		channelName = channelName.toLowerCase().replaceAll(" ", "");
		Log.d(TAG, "channelName.toLowerCase().trim()=" + channelName);
		for (int i = 0; i < logoNameArray.length; i++) {
			// The resource ID comes from channel_id_array at the same index, so the two arrays
			// must run in parallel. The loop does not stop early, so the last match wins, and -1
			// is kept when nothing matches.
			if (channelName.equals(logoNameArray[i])) {
				Log.d(TAG, channelName + "," + logoNameArray[i]);
				TypedArray imgs = getActivity().getResources().obtainTypedArray(
						R.array.channel_id_array);
				logo = imgs.getResourceId(i, -1);
				imgs.recycle();
			}
		}

		return logo;
	}
	
}
