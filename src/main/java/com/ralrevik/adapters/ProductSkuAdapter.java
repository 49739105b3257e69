package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.api.model.Sku;
import com.ralrevik.util.FontUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A simple array adapter class with custom implementation
 * that handles the variants for a product.
 */
public class ProductSkuAdapter extends ArrayAdapter<Sku> {
    private static final String TAG = "ProductSkuAdapter";

    private LayoutInflater mInflater;
    private List<Sku> mItems;

    private Typeface mBoldTypeFace;
    private Typeface mLightTypeFace;
    private Typeface mBookTypeFace;

    /**
     * Constructor
     *
     * @param  context Application context.
     * @param  textViewResourceId Layout resource id passed to the base adapter.
     * @param items The product variants that are to be displayed.
     */
    public ProductSkuAdapter(Context context, int textViewResourceId, List<Sku> items) {
        // The same list object is passed to the base adapter and kept in mItems, so getCount and
        // getItem read the same entries that addItems appends to.
        super(context, textViewResourceId, items);
        mItems = items;
        mInflater = LayoutInflater.from(context);
        mBoldTypeFace = FontUtil.getInstance(context).getBoldFont();
        mLightTypeFace = FontUtil.getInstance(context).getLightFont();
        mBookTypeFace = FontUtil.getInstance(context).getBookFont();
    }

    /**
     * Gets the count.
     *
     * @return the count
     */
    @Override
    public int getCount()
    {
        return mItems.size();
    }

    /**
     * Adds the items.
     *
     * @param  newItems
     */
    public void addItems(List<Sku> newItems) {
        // Appends to the shared list without notifying, so the caller must call
        // notifyDataSetChanged for the new variants to appear.
        mItems.addAll(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Sku item = this.getItem(position);

        // Use the ViewHolder pattern
        ViewHolder holder;
        if (convertView == null)
        {
            // Every recycled row has its label, typeface and thumbnail visibility set below, so
            // nothing from a previous variant carries over.
            convertView = (LinearLayout) mInflater.inflate(R.layout.product_sku_selector_list_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(item.name);
        holder.label.setTypeface(mBoldTypeFace);
        // Only thumbnails whose URL starts with "http" (which includes "https") are loaded; any
        // other value hides the image. item.image and its thumb must be non-null.
        if (item.image.thumb.startsWith("http")) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).
                load(item.image.thumb).
                into(holder.thumbnail);
        } else {
            // Hiding is needed on this branch because a recycled view may still be visible from an
            // earlier variant.
            holder.thumbnail.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * View cache container to cut down on operations performed
     * in our view adapter.
     */
    private static class ViewHolder
    {
        public ImageView thumbnail;
        public TextView label;
    }
}
