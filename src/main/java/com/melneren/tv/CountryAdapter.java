/*
 * Binds the rows of a country list from maps keyed by the ITEM_COUNTRY_* constants, in the
 * SimpleAdapter manner. getView passes every position to createViewFromResource, which inflates
 * the row layout and stores the children found for the to IDs as a View[] tag. bindView then
 * copies each from value into its matching child. A ViewBinder set on the adapter gets the first
 * chance at each view; otherwise text views get the value's text, and image views get a resource
 * ID or a Bitmap.
 */
package com.melneren.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 国家列表适配器
 */
public class CountryAdapter extends SimpleAdapter {
	private static final String TAG = "CountryAdapter";
	
	public final static String ITEM_COUNTRY_FLAG = "country_flag";
	public final static String ITEM_COUNTRY_NAME = "country_name";
	public final static String ITEM_COUNTRY_INDEX = "country_index";
	public final static String ITEM_COUNTRY_SELECTION = "country_selection";

	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private int mSelected = -1;
	private LayoutInflater mInflater;
	private SimpleAdapter.ViewBinder mViewBinder;
	
	public CountryAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.mData = data;
		this.mResource = resource;
		this.mFrom = from;
		this.mTo = to;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	private void bindView(int position, View view) {
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		final SimpleAdapter.ViewBinder binder = getViewBinder();
		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;
		// This is the View[] tag written by createViewFromResource, in the same order as mTo; the
		// loop is skipped if the tag is absent.
		final View[] holder = (View[]) view.getTag();

		for (int i = 0; i < count && holder != null; i++) {

			final View v = holder[i];
			Log.d(TAG, "=======view==" + v);
			if (v != null) {
				// each view is bound to the value under its from key
				String text = "" + dataSet.get(from[i]);

				// String concatenation turns a missing value into the text "null", so a TextView
				// shows that word instead of staying empty.
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				if (binder != null) {
					// A binder that returns true has handled the view itself, and the default
					// binding below is skipped.
					bound = binder.setViewValue(v, dataSet.get(from[i]), text);
					Log.d(TAG, "=======setViewValue==" + dataSet.get(from[i]) + "===" + bound);
				}

				if (!bound) {
					if (v instanceof TextView) {
						setViewText((TextView) v, ("" + dataSet.get(from[i])));
						Log.d(TAG, "=======setViewText==" + dataSet.get(from[i]));
					} else if (v instanceof ImageView) {
						// An ImageView only changes when its value is an Integer resource ID or a
						// Bitmap; otherwise it is left as is.
						if (dataSet.get(from[i]) instanceof Integer) {
							setViewImage((ImageView) v,
									(Integer) dataSet.get(from[i]));
						} else if (dataSet.get(from[i]) instanceof Bitmap) {
							setViewImage((ImageView) v,
									(Bitmap) dataSet.get(from[i]));
						}
					} else {
						// A child that is neither a TextView nor an ImageView ends binding for the
						// whole row, leaving the children after it unbound.
						return;
					}
				}
			}
		}
	}
	
	
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {

		View view;

		// a new view is always inflated, the convert view is not reused
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
			final int[] to = mTo;
			final int count = to.length;
			final View[] holder = new View[count];
			final View v = view;
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
			// The holder array lets bindView reach the children without searching for them again
			// by ID.
			view.setTag(holder);
		} else {
			view = mInflater.inflate(resource, parent, false);
			final int[] to = mTo;
			final int count = to.length;
			final View[] holder = new View[count];

			final View v = view;
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
			view.setTag(holder);
		}

		bindView(position, view);

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "=====position================" + position + "==convertView=" + convertView + "=parent=" + parent);
		// Every row uses mResource, the layout passed to the constructor.
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
	/**
	 * 设置选中项
	 * @param position
	 */
	public void setSelected(int position){
		mSelected = position;
	}
	
    public void setViewImage(ImageView imageView, int value)
    {
    	imageView.setImageResource(value);
    }

    public void setViewImage(ImageView imageView, Bitmap bitmap)
    {
    	imageView.setImageBitmap(bitmap);
    }
}
