/*
 * Builds the rows of the channel list from maps keyed by the ITEM_CHANNEL_* constants and
 * highlights one chosen row. The fragment fills the data list, calls setSelected with a row
 * position and then asks the list to refresh. getView reads each row map's name, icon resource and
 * favorite flag, and picks the selected or default background. A second, SimpleAdapter-style path
 * (createViewFromResource and bindView) maps each from key to a child view by ID.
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ChannelAdapter extends SimpleAdapter {
	private static final String TAG = "ChannelAdapter";
	public final static String ITEM_CHANNEL_ICON = "channel_icon";
	public final static String ITEM_CHANNEL_INDEX = "channel_index";
	public final static String ITEM_CHANNEL_NAME = "channel_name";
	public final static String ITEM_CHANNEL_FAV = "channel_fav";
	public final static String ITEM_CHANNEL_HD = "channel_hd";
	public final static String ITEM_CHANNEL_NO = "channel_no";
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Row position drawn with the selected background; the start value -1 matches no position, so
	 * no row is highlighted.
	 */
	private int mSelected = -1;
	private LayoutInflater mInflater;
	private SimpleAdapter.ViewBinder mViewBinder;
	
	public ChannelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
		super(context, data, resource, from, to);
		this.mData = data;
		this.mResource = resource;
		this.mFrom = from;
		this.mTo = to;
		this.mInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	
	private void bindView(int position, View view){
		Map dataSet = this.mData.get(position);
		if (dataSet == null)
			return;
		SimpleAdapter.ViewBinder binder = getViewBinder();
		// Expects the row tag to be a View[] holding the child found for each ID, in to order,
		// with null where a child is absent.
		View[] holder = (View[])view.getTag();
		String[] from = this.mFrom;
		int[] to = this.mTo;
		int count = to.length;
		View v = null;
		// This only sets the selected background; a row that is not selected keeps whatever
		// background it already had.
		if (mSelected == position)
			view.setBackgroundResource(R.drawable.channel_item_selected);
		for (int i = 0; i < count; i++){
			v = holder[i];
			if (v != null){
				Object data = dataSet.get(from[i]);
				String str = "";
				// A null value is bound as the empty string.
				if (data == null)
					str = "";
				else
					str = data.toString();
				if (str == null)
					str = "";
				boolean bound = false;
				if (binder != null)
					bound = binder.setViewValue(v, data, str);
				if (!bound){
					// A LinearLayout target never shows data: its background is cleared and the
					// loop moves on to the next view.
					if ((v instanceof LinearLayout)){
						((LinearLayout) v).setBackgroundColor(Color.TRANSPARENT);
						continue;
					}else if ((v instanceof TextView)){
						setViewText((TextView) v, str);
					}else if ((v instanceof ImageView)){
						if ((data instanceof Integer))
							setViewImage((ImageView) v, ((Integer) data).intValue());
						else if ((data instanceof Bitmap))
							setViewImage((ImageView) v, (Bitmap) data);
					}else{
						// Any other view type stops binding with an exception that carries the
						// value's text.
						throw new IllegalStateException(str.toString());
					}
				}
			}
		}

	}
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource){
		if (convertView == null)
		{
			convertView = this.mInflater.inflate(resource, parent, false);
			int[] to = this.mTo;
			int count = to.length;
			View[] holder = new View[count];
			for (int n = 0; n < count; n++)
				holder[n] = convertView.findViewById(to[n]);
			convertView.setTag(parent);
			
		}
		bindView(position, convertView);
		return convertView;

	}
	
	public int getSelected(){
		return this.mSelected;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup){
		ViewHolder viewHolder = null;
		// Only the holder object is reused with a recycled view; the four child views are looked
		// up again on every call below.
		if (convertView == null){
			viewHolder = new ViewHolder();				//创建viewHolder
			convertView = mInflater.inflate(R.layout.channel_item, null); 	//加载view的布局
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_channel_item);
		viewHolder.imageIcon = (ImageView)convertView.findViewById(R.id.image_channelImage);
		viewHolder.textName = (TextView)convertView.findViewById(R.id.text_channelname);
		viewHolder.imageFav = (ImageView)convertView.findViewById(R.id.image_favorite);

		// Both backgrounds are set explicitly because a recycled view may still carry the
		// highlight from another position.
		if(pos == mSelected)
			viewHolder.layoutItem.setBackgroundResource(R.drawable.channel_item_selected);
		else
			viewHolder.layoutItem.setBackgroundResource(R.drawable.channel_item_default);
		viewHolder.textName.setText(mData.get(pos).get(ITEM_CHANNEL_NAME).toString());
		// The icon value must be an Integer drawable resource, and it is set as the background
		// rather than the image; the favorite value must also be a present Integer for the
		// unboxing below.
		viewHolder.imageIcon.setBackgroundResource((Integer) mData.get(pos).get(ITEM_CHANNEL_ICON));
		int fav = (Integer) mData.get(pos).get(ITEM_CHANNEL_FAV);
		// Favorite flag 0 hides the star but keeps its space (INVISIBLE, not GONE); any other
		// value shows it.
		if(fav == 0)
			viewHolder.imageFav.setVisibility(View.INVISIBLE);
		else
			viewHolder.imageFav.setVisibility(View.VISIBLE);

		return convertView;
	}
	
	public void setSelected(int position){
		this.mSelected = position;
	}
	
    public void setViewImage(ImageView imageView, int value)
    {
    	imageView.setImageResource(value);
    }

    public void setViewImage(ImageView imageView, Bitmap bitmap)
    {
    	imageView.setImageBitmap(bitmap);
    }
    
    /**
     * Holds per-row references to the child views and is stored as the row's tag by getView.
     */
    public class ViewHolder{
    	public RelativeLayout layoutItem;
    	public ImageView imageIcon;
    	public TextView textName;
    	public ImageView imageHD;
    	public ImageView imageFav;
    }
}
