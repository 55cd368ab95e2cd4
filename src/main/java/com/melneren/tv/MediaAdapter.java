/*
 * Shows recorded media entries as list rows, each built from a map holding a path, an optional
 * icon Bitmap, a name, a date string and a size text. getView inflates a fresh media_item layout
 * for every position, fills the text fields, and shows the default image unless the map carries a
 * Bitmap. The delete area of each row, when clicked, sends a broadcast naming the entry. The from
 * and to arrays passed in are stored but are not used by getView.
 */
package com.melneren.tv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MediaAdapter extends SimpleAdapter
{
    /**
     * Keys that the map for each row must provide; the name, date and duration entries must be
     * non-null because getView calls toString on them.
     */
    public static final String ITEM_MEDIA_PATH = "media_path";
    public static final String ITEM_MEDIA_ICON= "media_icon";
    public static final String ITEM_MEDIA_NAME= "media_name";
    public static final String ITEM_MEDIA_DATE= "media_date";
    public static final String ITEM_MEDIA_DURATION= "media_duration";

    private static final String TAG = "MeidaAdapter";

    /**
     * -1 means no row is selected.
     */
    private int mSelected = -1;

    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private ViewBinder mViewBinder;
    private LayoutInflater mInflater;

	private Context mContext;

    public MediaAdapter(Context context, List<? extends Map<String, ?>>data,
        int resource, String[] from, int[] to) 
    {

        super(context, data, resource, from, to);
		mContext = context;
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater)context.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelected()
    {
        return mSelected;
    }
    
    /**
     * Groups the child views of one row; a new instance is made for each getView call and is not
     * kept on the view.
     */
    public class ViewHolder{
        public RelativeLayout layoutItem;
        public ImageView imageIcon;
        public TextView textName;
        public TextView textDuration;
        public TextView textDate;
        public ImageView imagePlay;
        public RelativeLayout layoutDelete;
        public ImageView imageDelete;
    }

    /**
     * Ignores any recycled convertView and inflates a new row each time, so every row's views and
     * click listener are created fresh for its position.
     */
    @Override
    public View getView(final int position, View convertView, 
        final ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.media_item,null);
            convertView.setTag(parent);
            holder.layoutItem = 
                (RelativeLayout) convertView.findViewById(R.id.layout_media_item);
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.image_media);
            holder.textName = (TextView) convertView.findViewById(R.id.text_media_name);
            holder.textDuration = (TextView) convertView.findViewById(R.id.text_media_duration);
            holder.textDate = (TextView) convertView.findViewById(R.id.text_media_time);
            holder.imagePlay = (ImageView) convertView.findViewById(R.id.image_media_play);
            holder.layoutDelete = (RelativeLayout) convertView.findViewById(R.id.layout_media_delete);
            holder.imageDelete = (ImageView) convertView.findViewById(R.id.image_media_delete);
            
            // May be null; the cast assumes the icon entry is a Bitmap when present.
            Bitmap bitmap = (Bitmap)mData.get(position).get(ITEM_MEDIA_ICON);
			// The default image is set first so rows without a Bitmap still show an icon.
			holder.imageIcon.setImageResource(R.drawable.media_image_default);
			holder.textName.setText(mData.get(position).get(ITEM_MEDIA_NAME).toString());
			holder.textDate.setText(mData.get(position).get(ITEM_MEDIA_DATE).toString());
			holder.textDuration.setText(mData.get(position).get(ITEM_MEDIA_DURATION).toString());

			// The name is stored on the delete area so the click handler can read it from the
			// clicked view without holding the position.
			holder.layoutDelete.setTag(mData.get(position).get(ITEM_MEDIA_NAME).toString());
			holder.layoutDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					Log.d(TAG, "layoutDelete onClick tag=" + view.getTag());
					
					// The broadcast carries the row's name under the "media_name" extra.
					Intent intent = new Intent("com.geniatech.padtv.media.delete");
					intent.putExtra("media_name",view.getTag().toString());
					mContext.sendBroadcast(intent);
				}
			});
			
			// A present Bitmap replaces the default image set above.
			if (bitmap != null)
				holder.imageIcon.setImageBitmap(bitmap);
        
        return convertView;
    }

    public void setSelected(int selected) 
    {   
        mSelected = selected;
    }
}
