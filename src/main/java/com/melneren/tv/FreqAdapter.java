/*
 * Binds a list of key/value maps to rows of a list, one row per map. getView delegates to
 * createViewFromResource, which inflates the row layout and collects the child views named by the
 * target ids into an array stored as the row's tag. bindView then reads that array and fills each
 * child from the map: text views get the value's string form, and image views get a resource id or
 * Bitmap. A ViewBinder set on the adapter may handle a child first.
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

public class FreqAdapter extends SimpleAdapter
{

    /**
     * Map keys for row entries; only ITEM_FREQ_ITEM is read here, as the image source for
     * ImageView children.
     */
    public static final String ITEM_FREQ_INDEX = "freq_index";
    public static final String ITEM_FREQ_ITEM = "freq_item";
    public static final String ITEM_FREQ_SELECTION = "freq_selection";
    public static final String ITEM_FREQ_LIST = "freq_list";

    private static final String TAG = "FreqAdapter";

    private int mSelected = 0;  //selected index

    /**
     * Copies of the constructor arguments, kept so the overridden view creation and binding can
     * use them without going through the superclass.
     */
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private ViewBinder mViewBinder;
    private LayoutInflater mInflater;

    public FreqAdapter(Context context, List<? extends Map<String, ?>>data, int resource,
                       String[] from, int[] to)
    {

        super(context, data, resource, from, to);
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater)context.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills the views of one row from the map at position; it relies on the row's tag holding the
     * View array built in createViewFromResource, with slot i matching to[i] and from[i], so from
     * must have at least as many entries as to.
     */
    private void bindView(int position, View view)
    {
        Map dataSet = mData.get(position);
        Log.d(TAG, "===position===" + position + "=="+ mData.get(position).get("freq_item"));
        if (dataSet == null) {
            return;
        }
    

        final ViewBinder binder = getViewBinder();
        final String[] from = mFrom;
        final int[] to = mTo;
        
        int count = to.length;
        Log.d(TAG, "=======count==" + count);
        // The tag array is indexed in step with mTo; a null tag skips binding entirely because the
        // loop condition fails at once.
        View[] holder = (View[])view.getTag();
        Log.d(TAG, "==holder==" + holder);
        for (int i = 0; (i < count) && (holder != null); i++) {
            View itemView = holder[i];
            if (itemView != null) {
                Object freqItem = dataSet.get(from[i]);

                String str;
                // A missing map value becomes an empty string, so a text view is cleared rather
                // than left showing data from an earlier row.
                if (freqItem == null) {
                    str = "";
                }
                else {
                    str = freqItem.toString();
                }
                Log.d(TAG, "==========text==" + str);
                if (str == null) {
                    str = "";
                }

                boolean isView = false;
                // A binder that returns true has handled this child itself, and the default text
                // and image handling below is skipped.
                if (binder != null) {
                    isView = binder.setViewValue(itemView, freqItem, str);
                }

                if (!isView) {
                    if ((itemView instanceof TextView)) {
                        setViewText((TextView)itemView, str);
                        Log.d(TAG, "=======setViewText==" + str);
                    }
                    else if ((itemView instanceof ImageView)) {
                        // Image views take their picture from the ITEM_FREQ_ITEM entry, not from
                        // the from[i] value; an Integer is treated as a drawable resource id and a
                        // Bitmap is set directly, and any other type leaves the image unchanged.
                        if (dataSet.get(FreqAdapter. 
                            ITEM_FREQ_ITEM) instanceof Integer) {
                            setViewImage((ImageView)itemView, 
                                ((Integer)dataSet.get(FreqAdapter. 
                                ITEM_FREQ_ITEM)).intValue());
                        }
                        else if (dataSet.get(FreqAdapter. 
                            ITEM_FREQ_ITEM) instanceof Bitmap) {
                            setViewImage((ImageView)itemView, (Bitmap)
                                dataSet.get(FreqAdapter. ITEM_FREQ_ITEM));
                        }
                    }
                    else {
                        // A child that is neither a TextView nor an ImageView ends binding for the
                        // whole row, so children in later slots stay unfilled.
                        return;
                    }
                }
            }
        }
    }
    
    
    /**
     * Builds the row view, fills the tag array of child views looked up by each id in mTo (null
     * where the layout has no such id), then binds the data for position.
     */
    private View createViewFromResource(int position, View convertView, 
        ViewGroup parent, int resource) 
        {
        View[] holder = null;
        int index = 0;
        int count = 0;
        // Only the branch for a fresh row builds the holder here; a recycled row leaves holder
        // null and is handled below.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            int[] mTo = this.mTo;
            count = mTo.length;
            Log.d(TAG, "====i1==" + count);
            holder = new View[count];
            index = 0;
            while (true) {
                if (index >= count) {
                    break;
                }
                holder[index] = convertView.findViewById(mTo[index]);
                index++;
            }
        }
        
        // A recycled view is not reused; a fresh one is inflated instead
        if (holder == null) {
            convertView = mInflater.inflate(resource, parent, false);
            int[] mTo = this.mTo;
            int i = mTo.length;
            Log.d(TAG, "====i==" + i);
            holder = new View[i];
            int j = 0;
            while (true) {
                if (j >= i) {
                    break;
                }
                holder[j] = convertView.findViewById(mTo[j]);
                j++;
            }
        }
        
        // The tag must be set before bindView, which reads it back to find the child views.
        convertView.setTag(holder);
        Log.d(TAG, "=====paramInt1==" + position);
        bindView(position, convertView);
        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // Every row goes through createViewFromResource with the layout id passed at construction.
        return createViewFromResource(position, convertView, parent, mResource);
    }

    public void setSelected(int selected) 
    {   
        mSelected = selected;
    }

    /**
     * Overrides the superclass so an int value is always applied as an image resource id.
     */
    @Override
    public void setViewImage(ImageView imageView, int value) 
    {
        imageView.setImageResource(value);
    }

    /**
     * Overload used when the map holds a Bitmap instead of a resource id.
     */
    public void setViewImage(ImageView imageView, Bitmap bitmap) 
    {
        imageView.setImageBitmap(bitmap);
    }
}
