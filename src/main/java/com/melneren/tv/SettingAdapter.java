/*
 * Adapts settings rows for a list view. It keeps its own references to the data, layout and
 * from/to mapping, and builds or refills each row in getView. A row whose position equals
 * mSelected gets a blue background. mMode decides whether TextViews are shown, and ImageViews
 * receive the item's icon. The row at mDecodeIndex instead shows an on or off decode image chosen
 * from the "config" preferences.
 */
package com.melneren.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SettingAdapter extends SimpleAdapter {
	public static final String ITEM_SETTING_ICON = "setting_icon";
	public static final String ITEM_SETTING_NAME = "setting_name";
	private static final String TAG = "SettingAdapter";
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private ViewBinder mViewBinder;
	private int mDecodeIndex = 1;
	private boolean mIsDecode = false;
	private int mMode = 0;
	private int mSelected = -1;
	Context mContext;
	private LayoutInflater mInflater;
	public SettingAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	 
	/**
	 * The child views named in mTo are looked up on every call, even for recycled views. They are
	 * stored as the view's tag so bindView can read them.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		Log.d(TAG, "==mData1="+mData+"=mFrom="+mFrom+"==mTo=="+mTo);
		final View[] holder;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
			final int[] to = mTo;
			final int count = to.length;
			holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
		} else {
			v = convertView;
			final int[] to = mTo;
			final int count = to.length;
			holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
		}
		Log.d(TAG, "===holder===="+holder);
		v.setTag(holder);
		bindView(position, v);

		return v;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return createViewFromResource(position, convertView, parent,
				mResource);
	}

	public void setDecode(int index, Boolean isHard){
		mDecodeIndex = index;
		mIsDecode = isHard;
	}
	/**
	 * Mode 0 shows the bound TextViews; any other value hides them with GONE.
	 */
	public void setMode(int mode){
		mMode = mode;
	}
	public void setSelected(int sel){
		mSelected = sel;
	}

	private void bindView(int position, View view) {
		// Rows with a null data map keep whatever the recycled view last showed.
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = getViewBinder();
		final View[] holder = (View[]) view.getTag();
		final String[] from = mFrom;
		final int count = mTo.length;

		if(mSelected == position)
			view.setBackgroundResource(R.color.blue);
		else
			view.setBackgroundResource(R.color.transparent);
		
		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				// A missing value is bound as an empty string.
				String text = data == null ? null : data.toString();
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				if (binder != null) {
					// A ViewBinder that returns true takes over binding this child, and the
					// default handling below is skipped.
					bound = binder.setViewValue(v, data, text);

				}

				if (!bound) {
					// LinearLayout targets receive no data; only their background is made
					// transparent.
					if (v instanceof LinearLayout) {
						((LinearLayout) v).setBackgroundColor(Color.TRANSPARENT);
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
						if(mMode == 0) v.setVisibility(View.VISIBLE);
						else v.setVisibility(View.GONE);
					} else if (v instanceof ImageView) {
						if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						} else if (data instanceof Bitmap) {
							setViewImage((ImageView) v, (Bitmap) data);
						}
						SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
						mIsDecode = sp.getBoolean("share_hard_decode", false);
						// A stored "share_index_decode" of 10, which is also the default, gives
						// the on image; any other value gives the off image.
						int decodeIndex = sp.getInt("share_index_decode", 10);
						Log.d(TAG, "====decodeIndex=="+decodeIndex+","+mDecodeIndex+","+position);
						// Only the row at mDecodeIndex has its icon replaced by the decode image.
						if (mDecodeIndex == position) {//refresh on off image
							if(decodeIndex == 10) setViewImage((ImageView) v, R.drawable.setting_decode_on);
							else setViewImage((ImageView) v,R.drawable.setting_decode_off);
						}
					}
				}
			}
		}
	}

	public void setViewImage(ImageView v, Bitmap bitmap) {
		v.setImageBitmap(bitmap);
	}

	@Override
	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}
}
