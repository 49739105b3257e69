package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;

import java.util.List;

/**
 * A custom view adapter that handles showing the details
 * of an array of UserAddress objects.
 */
public class ShippingUserAddressAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<UserAddress> mAddresses;
    private int mSelectedAddressId;
    private Typeface mLabelTypeface;
    private int mSelectedAddressColor;
    private int mUnselectedAddressColor;
    private int mSelectedAddressLabelColor;
    private int mUnselectedAddressLabelColor;

    /**
     * Constructor
     *
     * @param  context Application context.
     */
    public ShippingUserAddressAdapter(Context context) {
        // 0 acts as "nothing selected" unless some address has id 0.
        mSelectedAddressId = 0;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLabelTypeface = FontUtil.getInstance(context).getBookFont();
        mSelectedAddressColor = mContext.getResources().getColor(R.color.green);
        mUnselectedAddressColor = mContext.getResources().getColor(R.color.white);
        mSelectedAddressLabelColor = mContext.getResources().getColor(R.color.white);
        mUnselectedAddressLabelColor = mContext.getResources().getColor(R.color.dark_gray);
    }

    /**
     * Sets the selected address id.
     *
     * @param  id
     */
    public void setSelectedAddressId(int id) {
        mSelectedAddressId = id;
    }

    /**
     * Sets the items.
     *
     * @param  items
     */
    public void setItems(List<UserAddress> items) {
        mAddresses = items;
    }

    /**
     * Used by the list-view to determine the number of rows
     * that it needs to render.
     *
     * @return the item count.
     */
    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem is never asked for before setItems.
        return mAddresses != null ? mAddresses.size() : 0;
    }

    /**
     * Returns a standard item for a given position.
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Requires a list to be set and the position to be within its bounds.
        return mAddresses.get(position);
    }

    /**
     * Our standard implementation when positive unique values are needed.
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        UserAddress address = (UserAddress) getItem(position);
        // The address id is the row id, so ids stay tied to the address when the list is
        // reordered. Duplicate address ids give duplicate row ids.
        return address.id;
    }

    /**
     * Gives each row a customized view in the list. This simplifies the need to string together many different
     * views.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return the view for the positional row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Use the ViewHolder pattern
        AddressHolder addressHolder;

        // There is a single view type, so any recycled view carries an AddressHolder tag.
        if (convertView == null)
        {
            convertView = (LinearLayout) mInflater.inflate(R.layout.shipping_method_address_with_checkmark, null);
            addressHolder = new AddressHolder();
            addressHolder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            addressHolder.line1 = (TextView) convertView.findViewById(R.id.address_line_1);
            addressHolder.line2 = (TextView) convertView.findViewById(R.id.address_line_2);
            addressHolder.line3 = (TextView) convertView.findViewById(R.id.address_line_3);
            convertView.setTag(addressHolder);
        }
        else
        {
            addressHolder = (AddressHolder) convertView.getTag();
        }

        UserAddress address = (UserAddress) getItem(position);

        // The name goes in the first text view, the street lines in the second, and city, state
        // and zip in the third.
        addressHolder.line1.setText(address.name);
        StringBuilder line1Builder = new StringBuilder();
        line1Builder.append(address.line1);
        // The second street line is appended after a space only when it is not blank.
        if(!(TextUtil.isBlank(address.line2))) {
            line1Builder.append(" ").append(address.line2);
        }
        addressHolder.line2.setText(line1Builder.toString());
        StringBuilder line2Builder = new StringBuilder();
        line2Builder.append(address.city).append(" ").append(address.state);
        line2Builder.append(" ").append(address.zip);
        addressHolder.line3.setText(line2Builder.toString());

        addressHolder.line1.setTypeface(mLabelTypeface);
        addressHolder.line2.setTypeface(mLabelTypeface);
        addressHolder.line3.setTypeface(mLabelTypeface);

        // Drawables and colors
        if(mSelectedAddressId == address.id) {
            addressHolder.checkmark.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(mSelectedAddressColor);
            addressHolder.line1.setTextColor(mSelectedAddressLabelColor);
            addressHolder.line2.setTextColor(mSelectedAddressLabelColor);
            addressHolder.line3.setTextColor(mSelectedAddressLabelColor);
        } else {
            addressHolder.checkmark.setVisibility(View.GONE);
            convertView.setBackgroundColor(mUnselectedAddressColor);
            addressHolder.line1.setTextColor(mUnselectedAddressLabelColor);
            addressHolder.line2.setTextColor(mUnselectedAddressLabelColor);
            addressHolder.line3.setTextColor(mUnselectedAddressLabelColor);
        }

        return convertView;
    }

    /**
     * View container for this adapter.
     */
    private static class AddressHolder
    {
        public ImageView checkmark;
        public TextView line1;
        public TextView line2;
        public TextView line3;
    }
}
