/*
 * Fills a list in the constructor with consecutive integers from startQuantity up to but not
 * including endQuantity, and shows each as one text row in the Book font. getItem and getItemId
 * both return the stored integer, so a row's id is the quantity it shows. Each row's holder, kept
 * in the view's tag, also carries the cart item id given at construction.
 */
package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom view adapter that populates a list with quantity values
 * for a shopping cart item.
 */
public class ShoppingCartQuantityAdapter extends BaseAdapter {

    private static final String TAG = "ShoppingCartQuantityAdapter";

    private LayoutInflater mInflater;
    private List<Integer> mItems;
    private int mCurrentCartItemId;
    private Typeface mBookTypeFace;

    /**
     * Constructor
     * 
     * @param context
     * @param currentCartItemId
     * @param startQuantity first quantity, inclusive
     * @param endQuantity last quantity, exclusive
     */
    public ShoppingCartQuantityAdapter(Context context, int currentCartItemId, int startQuantity, int endQuantity)
    {
        mInflater = LayoutInflater.from(context);
        mCurrentCartItemId = currentCartItemId;
        mItems = new ArrayList<Integer>();
        // For example, start 1 and end 5 give 1, 2, 3, 4, while an end at or below the start
        // leaves the list empty and getCount returns 0.
        for (int i = startQuantity; i < endQuantity; i++)
        {
            mItems.add(i);
        }
        mBookTypeFace = FontUtil.getInstance(context).getBookFont();
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Integer getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The quantity is widened to long as the id, and since the range holds no duplicates, each
        // id is unique.
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Integer item = getItem(position);

        // Use the ViewHolder pattern
        ViewHolder holder;
        if (convertView == null)
        {
            // The layout's root must be a TextView for this cast to succeed.
            convertView = (TextView) mInflater.inflate(R.layout.simple_list_item_text_view, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row gets the same cart item id, written on each bind so a recycled view's tag
        // always matches this adapter.
        holder.cartItemId = mCurrentCartItemId;
        holder.textView.setText(String.valueOf(item));
        holder.textView.setTypeface(mBookTypeFace);

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView textView;
        public int cartItemId;
    }
}
