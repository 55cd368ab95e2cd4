/*
 * Shows one image per Integer in the list, picking its background by value: 0 for unblocked, 1 for
 * blocked and any other value for a plain background. Rows are recycled, with a ViewHolder kept in
 * each view's tag.
 */
package com.melneren.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ParentControlAdapter extends BaseAdapter
{
    public static final String ITEM_PG_ITEM = "pg_item";
	
    private static final String TAG = "ParentControlAdapter";

    private int mSelected = -1;

    private List<Integer>mData;
    private int mResource;
    private int mDecodeIndex = -1;
    private String[] mFrom;
    private int[] mTo;
    private LayoutInflater mInflater;

    public ParentControlAdapter(Context context, List<Integer>data,
        int resource, String[] from, int[] to) 
    {
        
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;

        mInflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
    }

    
	@Override
	public int getCount() 
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	
	public class ViewHolder{
	    public ImageView imageBlock;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
        ViewHolder holder;

        // A new row gets a holder in its tag; a recycled row reuses its holder.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.pg_item,null);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is looked up again on every call, so the holder does not save that lookup.
        holder.imageBlock = 
            (ImageView) convertView.findViewById(R.id.image_pg);

        // The Integer is unboxed for the switch, so a null entry in the list throws.
        switch(mData.get(position)) {
		case 0:
			holder.imageBlock.setBackgroundResource(R.drawable.image_pg_unblock);
            break;
		case 1:
			holder.imageBlock.setBackgroundResource(R.drawable.image_pg_block);
            break;
		default:
			holder.imageBlock.setBackgroundResource(R.drawable.image_pg_bg);
            break;
        }

        return convertView;
	}

	public void setSelected(int selected) 
    {
        mSelected = selected;
    }

}
