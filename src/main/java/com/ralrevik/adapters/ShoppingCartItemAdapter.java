package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.api.model.ShoppingCartItem;
import com.ralrevik.util.FontUtil;

import java.util.List;

/**
 * A custom view adapter that handles showing the details
 * of a shopping cart.
 */
public class ShoppingCartItemAdapter extends ArrayAdapter<ShoppingCartItem> {

    private static final String TAG = "ShoppingCartItemAdapter";

    private LayoutInflater mInflater;
    private List<ShoppingCartItem> mItems;

    private Typeface mBoldTypeFace;
    private Typeface mLightTypeFace;
    private Typeface mBookTypeFace;

    /**
     * Constructor
     *
     * @param  context Application context.
     * @param  textViewResourceId Layout resource id passed to the base adapter.
     * @param  items The shopping cart items that are to be displayed.
     */
    public ShoppingCartItemAdapter(Context context,
                                       int textViewResourceId,
                                       List<ShoppingCartItem> items)
    {

        super(context, textViewResourceId, items);
        // The same list object is shared with the base adapter, so setItems changes what getItem
        // returns.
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
     * Sets the items. This clears out the old list and adds the
     * new items to the existing list.
     *
     * @param  newItems
     */
    public void setItems(List<ShoppingCartItem> newItems) {
        // Clearing comes before adding. If newItems is this same list, the clear empties it first
        // and the result is empty.
        mItems.clear();
        // Nothing is notified here, so the caller must call notifyDataSetChanged.
        mItems.addAll(newItems);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ShoppingCartItem item = this.getItem(position);

        // Use the ViewHolder pattern
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = (LinearLayout) mInflater.inflate(R.layout.shopping_cart_list_item, null);
            holder = new ViewHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.product_name);
            holder.skuName = (TextView) convertView.findViewById(R.id.sku_name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The sku id is kept on the holder so code holding the row view can read it from the tag.
        holder.skuId = item.skuId;
        holder.productName.setText(item.product.name);
        holder.productName.setTypeface(mBoldTypeFace);

        holder.skuName.setText(item.sku.name);
        holder.skuName.setTypeface(mLightTypeFace);

        // Shown in dollars and cents: 1999 cents shows as "$19.99".
        String priceString = String.format("$%.2f", (item.unitPriceCents / 100.0));
        holder.price.setText(priceString);
        holder.price.setTypeface(mLightTypeFace);

        holder.quantity.setText(String.valueOf(item.quantity));
        holder.quantity.setTypeface(mLightTypeFace);

        return convertView;
    }

    /**
     * Static private class that handles view caching for this adapter.
     */
    private static class ViewHolder
    {
        public int skuId;
        public TextView productName;
        public TextView skuName;
        public TextView price;
        public TextView quantity;
    }
}
