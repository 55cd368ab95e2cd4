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

/**
 * List adapter for channel rows. getView always inflates channel_item and reads the fixed
 * ITEM_CHANNEL_* keys, whatever from/to arrays were given.
 */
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
	 * This is a list position, not a channel index; -1 means no row is highlighted.
	 */
	private int mSelected = -1;
	private LayoutInflater mInflater;
	private SimpleAdapter.ViewBinder mViewBinder;
	
	public ChannelAdapter(Context paramContext, List<? extends Map<String, ?>> paramList, int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt){
		super(paramContext, paramList, paramInt, paramArrayOfString, paramArrayOfInt);
		this.mData = paramList;
		this.mResource = paramInt;
		this.mFrom = paramArrayOfString;
		this.mTo = paramArrayOfInt;
		this.mInflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
	}
	
	/**
	 * Expects the view tag to be a View[] lined up with mTo. A missing row map leaves the view as
	 * it was, and a null value is shown as "". Any ViewBinder gets the first chance to bind.
	 */
	private void bindView(int paramInt, View paramView){
		Map localMap = (Map)this.mData.get(paramInt);
		if (localMap == null)
			return;
		SimpleAdapter.ViewBinder localViewBinder = getViewBinder();
		View[] arrayOfView = (View[])paramView.getTag();
		String[] arrayOfString = this.mFrom;
		int[] arrayOfInt = this.mTo;
		int j = arrayOfInt.length;
		View localObject = null;
		if (mSelected == paramInt)
			paramView.setBackgroundResource(R.drawable.channel_item_selected);
		for (int i = 0; i < j; i++){
			localObject = arrayOfView[i];
			if (localObject != null){
				Object localObject2 = localMap.get(arrayOfString[i]);
				String str = "";
				if (localObject2 == null)
					str = "";
				else
					str = localObject2.toString();
				if (str == null)
					str = "";
				boolean k = false;
				if (localViewBinder != null)
					k = localViewBinder.setViewValue((View) localObject, localObject2, str);
				if (!k){
					// A LinearLayout target only gets a transparent background and never receives
					// the value.
					if ((localObject instanceof LinearLayout)){
						((LinearLayout) localObject).setBackgroundColor(Color.TRANSPARENT);
						continue;
					}else if ((localObject instanceof TextView)){
						setViewText((TextView) localObject, str);
					}else if ((localObject instanceof ImageView)){
						if ((localObject2 instanceof Integer))
							setViewImage((ImageView) localObject, ((Integer) localObject2).intValue());
						else if ((localObject2 instanceof Bitmap))
							setViewImage((ImageView) localObject, (Bitmap) localObject2);
					}else{
						// Any target type other than LinearLayout, TextView or ImageView stops
						// binding with an exception.
						throw new IllegalStateException(str.toString());
					}
				}
			}
		}

	}
	private View createViewFromResource(int paramInt1, View paramView, ViewGroup paramViewGroup, int paramInt2){
        View localObject = null;
		if (paramView == null)
		{
			paramView = this.mInflater.inflate(paramInt2, paramViewGroup, false);
			int[] arrayOfInt = this.mTo;
			int j = arrayOfInt.length;
			View[] localObject2 = new View[j];
			for (int n = 0; n < j; n++)
				localObject2[n] = paramView.findViewById(arrayOfInt[n]);
			paramView.setTag(paramViewGroup);
			
		}
		bindView(paramInt1, paramView);
		localObject = paramView;
		return (View) localObject;

	}
	
	public int getSelected(){
		return this.mSelected;
	}
	
	@Override
	public View getView(int pos, View satusConvertView, ViewGroup viewGroup){
		ViewHolder viewHolder = null;
		if (satusConvertView == null){
			viewHolder = new ViewHolder();				//创建viewHolder
			satusConvertView = mInflater.inflate(R.layout.channel_item, null); 	//加载view的布局
			satusConvertView.setTag(viewHolder);
		}else{
			// A recycled row keeps its ViewHolder in the tag. The child views are still looked up
			// again on every call below.
			viewHolder = (ViewHolder) satusConvertView.getTag();
		}

		viewHolder.layoutItem = (RelativeLayout) satusConvertView.findViewById(R.id.layout_channel_item);
		viewHolder.imageIcon = (ImageView)satusConvertView.findViewById(R.id.image_channelImage);
		viewHolder.textName = (TextView)satusConvertView.findViewById(R.id.text_channelname);
		viewHolder.imageFav = (ImageView)satusConvertView.findViewById(R.id.image_favorite);

		// Both branches set a background, so a recycled row that was highlighted before is reset.
		if(pos == mSelected)
			viewHolder.layoutItem.setBackgroundResource(R.drawable.channel_item_selected);
		else
			viewHolder.layoutItem.setBackgroundResource(R.drawable.channel_item_default);
		// Every row map must hold a non-null channel name, or toString throws.
		viewHolder.textName.setText(mData.get(pos).get(ITEM_CHANNEL_NAME).toString());
		// The icon and fav values must be non-null Integers; unboxing a missing key throws.
		viewHolder.imageIcon.setBackgroundResource((Integer) ((Map<String, Object>)mData.get(pos)).get(ITEM_CHANNEL_ICON));
		int fav = (Integer) ((Map<String, Object>) mData.get(pos)).get(ITEM_CHANNEL_FAV);
		// INVISIBLE keeps the star's space, so the name does not shift between rows.
		if(fav == 0)
			viewHolder.imageFav.setVisibility(View.INVISIBLE);
		else
			viewHolder.imageFav.setVisibility(View.VISIBLE);

		return satusConvertView;
	}
	
	/**
	 * This does not redraw; callers follow it with notifyDataSetChanged or
	 * notifyDataSetInvalidated.
	 */
	public void setSelected(int paramInt){
		this.mSelected = paramInt;
	}
	
    public void setViewImage(ImageView paramImageView, int paramInt)
    {
    	paramImageView.setImageResource(paramInt);
    }

    public void setViewImage(ImageView paramImageView, Bitmap paramBitmap)
    {
    	paramImageView.setImageBitmap(paramBitmap);
    }
    
    public class ViewHolder{
    	public RelativeLayout layoutItem;
    	public ImageView imageIcon;
    	public TextView textName;
    	public ImageView imageHD;
    	public ImageView imageFav;
    }
}
