/*
 * A list adapter for programme-guide rows, each row a map with a time range, an event name and an
 * optional description. getView inflates epg_item itself and fills its three text views straight
 * from the EPG keys, ignoring the from/to arrays it was given. mSelected, set by the hosting
 * fragment when a row is tapped, marks one position that gets the highlighted background, a
 * selected title and a visible description; every other row hides its description. A second,
 * SimpleAdapter-style path, createViewFromResource and bindView, binds views by the from/to arrays
 * through a View[] stored as the row tag.
 */
package com.melneren.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class EPGAdapter extends SimpleAdapter{
	
	 private static final String TAG = "EPGAdapter";  
	 
	 	private List<? extends Map<String, ?>> mData;
	    private int mResource;
	    private String[] mFrom;
	    private int[] mTo;
	    private LayoutInflater mInflater;  
	    private ViewBinder mViewBinder;  
	    
	    /**
	     * Position of the highlighted row; -1 matches no position, so nothing is highlighted until
	     * setSelected is called.
	     */
	    private int mSelected = -1;
	    
	    public static final String ITEM_EPG_TIME = "epg_time";
	    public static final String ITEM_EPG_CONTENT = "epg_content";
	    public static final String ITEM_EPG_DESC = "epg_description";
	    
	    /**
	     * Caches the row's views in the row tag; getView looks them up again on each call, so only
	     * the holder object itself is reused.
	     */
	    public class ViewHolder{
			public LinearLayout layoutItem;
	    	public TextView textTime;
	    	public TextView textName;
	    	public TextView textDesc;
	    }
	    
	    /**
	     * The same data list is kept by reference, so changes the caller makes to it are seen once
	     * it notifies the adapter.
	     */
	    @SuppressWarnings("unchecked")
		public EPGAdapter(Context context, List<? extends Map<String, ?>> data,
	            int resource, String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        
	        mData = data;
	        mResource = resource;
	        mFrom = from;
	        mTo = to;
	        mInflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	    }

	    /**
	     * Fills each view whose id sits at index i of mTo with the value of key mFrom[i], trying
	     * the ViewBinder first and then falling back by view type.
	     */
	    private void bindView(int position, View view) {
	        final Map dataSet = mData.get(position);
	        if (dataSet == null) {
	            return;
	        }

	        final ViewBinder binder = getViewBinder();
	        // The tag must be the View[] that createViewFromResource stores, with one slot per
	        // entry of mTo, in the same order.
	        final View[] holder = (View[]) view.getTag();
	        final String[] from = mFrom;
	        final int[] to = mTo;
	        int count = to.length;
	        
	        if(mSelected == position){
	        	view.setBackgroundResource(R.drawable.channel_item_selected);
	        }

	        for (int i = 0; i < count; i++) {
	            final View v = holder[i];
	            if (v != null) {
	                final Object data = dataSet.get(from[i]);
	                // A missing value becomes an empty string, so a text view is cleared rather
	                // than keeping text from a recycled row.
	                String text = data == null ? "" : data.toString();
	                
	                if (text == null) {
	                    text = "";
	                }

	                boolean bound = false;
	                if (binder != null) {
	                    bound = binder.setViewValue(v, data, text);
	                }

	                // An image view takes a resource id or a Bitmap; any other data type leaves
	                // the image unchanged.
	                if (!bound) {
	                    if (v instanceof LinearLayout) {
	                    	v.setBackgroundColor(Color.TRANSPARENT);
	                    } else if (v instanceof TextView) {
	                        setViewText((TextView) v, text);
	                    } else if (v instanceof ImageView) {
	                        if (data instanceof Integer) {
	                            setViewImage((ImageView) v, (Integer) data);
	                        } else if (data instanceof Bitmap) {
	                            setViewImage((ImageView) v, (Bitmap) data);
	                        }
	                    } else {
	                        // A view type with no fallback, and not handled by the binder, stops
	                        // binding with an exception.
	                        throw new IllegalStateException(view.toString());
	                    }
	                }
	            }
	        }
	    }


	    /**
	     * Finds the target views once per new row and keeps them in the tag; a recycled row reuses
	     * that array, so the row must come from this method.
	     */
	    private View createViewFromResource(int position, View convertView,
	            ViewGroup parent, int resource) {
	        View v;
	        if (convertView == null) {
	            v = mInflater.inflate(resource, parent, false);
	            final int[] to = mTo;
	            int count = to.length;
	            final View[] holder = new View[count];
	            
	            for (int i = 0; i < count; i++) {
	                holder[i] = v.findViewById(to[i]);
	            }
	            v.setTag(holder);
	        } else {
	            v = convertView;
	        }
	        
	        bindView(position, v); 
	        return v;
	    }
	    
	    
	    public int getSelected(){
	    	return mSelected;	    
	    }
	    
	    /**
	     * Stores a row position, not an item, so after the data changes the same position stays
	     * highlighted; callers must notify the adapter to redraw.
	     */
	    public void setSelected(int index){
	    	mSelected = index;
	   
	    }
	    
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	ViewHolder viewHolder = null;  
	    	
	    	if(convertView == null){
	    		viewHolder = new ViewHolder();
	    		// Rows are inflated without a parent, so the list view applies its own layout
	    		// params when it adds them.
	    		convertView = mInflater.inflate(R.layout.epg_item,null); 
	    		convertView.setTag(viewHolder);
	    	}
	    	else {
	    		viewHolder = (ViewHolder)convertView.getTag();  
	    	}
	    	
	    	viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_epg_item_top);
	    	viewHolder.textTime = (TextView)convertView.findViewById(R.id.text_epg_time);
	    	viewHolder.textName = (TextView)convertView.findViewById(R.id.text_epg_name);
	    	viewHolder.textDesc = (TextView)convertView.findViewById(R.id.text_epg_desc);
	    	
	    	// Time and name are read without a null check, so every item must hold both keys; the
	    	// description is optional and falls back to empty text.
	    	viewHolder.textTime.setText(mData.get(position).get(ITEM_EPG_TIME).toString());
	    	viewHolder.textName.setText(mData.get(position).get(ITEM_EPG_CONTENT).toString());
	    	if(mData.get(position).get(ITEM_EPG_DESC) != null){
	    		viewHolder.textDesc.setText(mData.get(position).get(ITEM_EPG_DESC).toString());
	    	}
	    	else {
	    		viewHolder.textDesc.setText("");
	    	}
	    	
	    	// Both branches set all three states, which clears any highlight left on a recycled
	    	// row.
	    	if(position == mSelected) {
	    		viewHolder.layoutItem.setBackgroundResource(R.drawable.epg_item_selected);
	    		// The selected state on the name lets a selector or marquee in the layout react to
	    		// the chosen row.
	    		viewHolder.textName.setSelected(true);
	    		viewHolder.textDesc.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		viewHolder.layoutItem.setBackgroundResource(R.color.transparent);
	    		viewHolder.textName.setSelected(false);
	    		viewHolder.textDesc.setVisibility(View.GONE);
	    	}
	    	return convertView;
	    }
	    
	    /**
	     * Overload with no base method, used by bindView for Bitmap values.
	     */
	    public void setViewImage(ImageView v, Bitmap bitmap) {
	        v.setImageBitmap(bitmap);
	    }

	    @Override
	    public void setViewImage(ImageView v, int resId) {
	        v.setImageResource(resId);
	    }
	

}
