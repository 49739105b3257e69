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
import com.ralrevik.api.model.ShippingMethod;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;

import java.util.List;

/**
 * A custom view adapter that handles showing the details
 * of a shipping address and possible shipping methods.
 */
public class ShippingOverviewAdapter extends BaseAdapter {
    private static final String TAG = "ShippingOverviewAdapter";
    /**
     * These values are both the view-type ids returned by getItemViewType and fixed row positions.
     * The header is at 0 and the address at 1, and indexOfFirstShippingMethod returns NOTICE_ROW,
     * so methods start at 3.
     */
    public static final int HEADER_ROW = 0;
    public static final int ADDRESS_ROW = 1;
    public static final int SHIPPING_METHOD_ROW = 2;
    public static final int NOTICE_ROW = 3;

    private Context mContext;
    private LayoutInflater mInflater;

    private List<ShippingMethod> mShippingMethods;
    private UserAddress mAddress;
    /**
     * Defaults to 0 until it is set, so a method whose id is 0 matches as selected before any
     * choice is made.
     */
    private int mSelectedShippingMethodId;
    private Typeface mHeaderTypeFace;
    private Typeface mAddressNameTypeface;
    private Typeface mAddressLineTypeface;
    private Typeface mMethodLabelTypeface;
    private int mSelectedShippingMethodColor;
    private int mUnselectedShippingMethodColor;
    private int mSelectedShippingMethodLabelColor;
    private int mUnselectedShippingMethodLabelColor;

    /**
     * Constructor
     *
     * @param  context Application context.
     */
    public ShippingOverviewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mHeaderTypeFace = FontUtil.getInstance(context).getBookItalicFont();
        mAddressNameTypeface = FontUtil.getInstance(context).getBoldFont();
        mAddressLineTypeface = FontUtil.getInstance(context).getLightFont();
        mMethodLabelTypeface = FontUtil.getInstance(context).getBookFont();

        mSelectedShippingMethodColor = mContext.getResources().getColor(R.color.green);
        mUnselectedShippingMethodColor = mContext.getResources().getColor(R.color.white);
        mSelectedShippingMethodLabelColor = mContext.getResources().getColor(R.color.white);
        mUnselectedShippingMethodLabelColor = mContext.getResources().getColor(R.color.dark_gray);
    }

    /**
     * Sets the shipping methods.
     *
     * @param data
     */
    public void setShippingMethods(List<ShippingMethod> data) {
        // Neither setter notifies the list, so the caller must call notifyDataSetChanged after
        // changing data.
        mShippingMethods = data;
    }

    /**
     * Sets the address.
     *
     * @param  address  Address for the associated user.
     */
    public void setAddress(UserAddress address) {
        mAddress = address;
    }

    /**
     * Gets the address.
     *
     * @return the address
     */
    public UserAddress getAddress() {
        return mAddress;
    }

    /**
     * Sets the selected shipping method id.
     *
     * @param  id of selected method
     */
    public void setSelectedShippingMethodId(int id) {
        mSelectedShippingMethodId = id;
    }

    /**
     * This method tells the list how many different view types
     * it will be handling. This affects the behavior of views
     * being held on to by the recycler in Android.
     *
     * @return the view type count.
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return (0 to 3), because the list recycles
        // views per type.
        return 4;
    }

    /**
     * Determines whether the given row is a section header row.
     *
     * @param position
     * @return true if it is a header row, otherwise false.
     */
    public boolean isSectionHeaderRow(int position) {

        // There are two header rows: position 0 and the row just before the first method (3 - 1 =
        // 2).
        return position == HEADER_ROW || position == indexOfFirstShippingMethod()-1;
    }

    /**
     * Determines whether or not the given row is for the address location.
     *
     * @param position
     * @return true if it is a location row, otherwise false.
     */
    public boolean isAddressRow(int position) {

        return position == ADDRESS_ROW;
    }

    /**
     * Determines whether or not the given row is for a shipping method.
     *
     * @param position
     * @return true if it is a shipping method row, otherwise false.
     */
    public boolean isShippingMethodRow(int position) {

        // If the methods are null, the last index is 0, so the range 3..0 is empty. An empty list
        // gives 3..2, which is also empty.
        return position >= indexOfFirstShippingMethod() && position <= indexOfLastShippingMethod();
    }

    /**
     * Determines if the given row is the last row of the list.
     *
     * @param position
     * @return true if it is the notice row, otherwise false.
     */
    public boolean isNoticeRow(int position) {

        // With methods set, the notice is any row after the last method. With 2 methods, the last
        // is 4, so the notice is 5.
        if(mShippingMethods != null) {
            return position > indexOfLastShippingMethod();
        } else {
            return position == NOTICE_ROW;
        }
    }

    /**
     * The first valid position that holds a shipping method.
     *
     * @return the position of the first shipping method.
     */
    public int indexOfFirstShippingMethod() {
        // Always 3, after the address header (0), the address (1) and the method header (2).
        return NOTICE_ROW;
    }

    /**
     * The last valid position that holds a shipping method.
     *
     * @return the position of the last shipping method.
     */
    public int indexOfLastShippingMethod() {
        // Example: 2 methods give 3 + 2 - 1 = 4. With null it returns 0, which leaves the method
        // range empty.
        return mShippingMethods != null ? indexOfFirstShippingMethod() + mShippingMethods.size() - 1 : 0;
    }

    /**
     * This method is used by our recycler in Android in order
     * to determine the view type when a given view is being re-used.
     *
     * @param position
     * @return enum value for the view type of the row at given position
     */
    @Override
    public int getItemViewType(int position) {
        // The header check comes first because position 2 is a header whether or not methods are
        // set.
        int viewType = 0;
        if (isSectionHeaderRow(position)) {
            viewType = HEADER_ROW;
        } else if (isAddressRow(position)) {
            viewType = ADDRESS_ROW;
        } else if (isShippingMethodRow(position)) {
            viewType = SHIPPING_METHOD_ROW;
        } else if (isNoticeRow(position)) {
            viewType = NOTICE_ROW;
        } else {
            // Reached only for positions no row kind claims, such as positions above 3 when no
            // methods are set, or negative positions.
            throw new IllegalArgumentException("Cannot determine proper view type for position: " + position);
        }
        return viewType;
    }

    /**
     * Used by the list-view to determine the number of rows
     * that it needs to render.
     *
     * @return the item count.
     */
    @Override
    public int getCount() {

        int itemCount = 0;
        // The two section headers are always counted.
        final int defaultRowCount = 2; // headers(2)
        itemCount+=defaultRowCount;

        if(mAddress != null) {
            itemCount+=1;
        }

        if(mShippingMethods != null) {
            itemCount+=mShippingMethods.size();
        }

        // Example: an address and 2 methods give 2 + 1 + 2 + 1 = 6 rows, positions 0 to 5.
        itemCount+=1; // notice

        return itemCount;
    }

    /**
     * Returns a standard item for a given position.
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Rows are not backed by items; getView binds straight from the adapter's fields.
        return null;
    }

    /**
     * Our standard implementation when positive unique values are needed.
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return Long.valueOf(position);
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
        SectionHeaderHolder headerHolder = null;
        AddressHolder addressHolder = null;
        ShippingMethodHolder shippingMethodHolder = null;
        NoticeHolder noticeHolder = null;
        // A recycled convertView always comes from the same view type, because getItemViewType
        // uses the same position tests. The tag cast therefore matches the holder created for that
        // type.
        if(isSectionHeaderRow(position)) {
            if (convertView == null)
            {
                convertView = (TextView) mInflater.inflate(R.layout.shipping_method_section_header, null);
                headerHolder = new SectionHeaderHolder();
                headerHolder.label = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (SectionHeaderHolder) convertView.getTag();
            }
        }

        if(isAddressRow(position)) {
            if (convertView == null)
            {
                convertView = (LinearLayout) mInflater.inflate(R.layout.shipping_method_address, null);
                addressHolder = new AddressHolder();
                addressHolder.line1 = (TextView) convertView.findViewById(R.id.address_line_1);
                addressHolder.line2 = (TextView) convertView.findViewById(R.id.address_line_2);
                addressHolder.line3 = (TextView) convertView.findViewById(R.id.address_line_3);
                convertView.setTag(addressHolder);
            }
            else
            {
                addressHolder = (AddressHolder) convertView.getTag();
            }
        }

        if(isShippingMethodRow(position)) {
            if (convertView == null)
            {
                convertView = (LinearLayout) mInflater.inflate(R.layout.shipping_method_list_item, null);
                shippingMethodHolder = new ShippingMethodHolder();
                shippingMethodHolder.container = (LinearLayout) convertView.findViewById(R.id.shipping_method_container);
                shippingMethodHolder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
                shippingMethodHolder.label = (TextView) convertView.findViewById(R.id.label);
                shippingMethodHolder.price = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(shippingMethodHolder);
            }
            else
            {
                shippingMethodHolder = (ShippingMethodHolder) convertView.getTag();
            }
        }

        if(isNoticeRow(position)) {
            if (convertView == null)
            {
                convertView = (TextView) mInflater.inflate(R.layout.shipping_method_notice, null);
                noticeHolder = new NoticeHolder();
                noticeHolder.notice = (TextView) convertView.findViewById(R.id.notice);
                convertView.setTag(noticeHolder);
            }
            else
            {
                noticeHolder = (NoticeHolder) convertView.getTag();
            }
        }

        if(isSectionHeaderRow(position)) {
            // The first header gets the address title and the header above the methods gets the
            // method title.
            if(position == HEADER_ROW) {
                headerHolder.label.setText(convertView.getContext().getString(R.string.address));
            } else if(position == indexOfFirstShippingMethod()-1) {
                headerHolder.label.setText(convertView.getContext().getString(R.string.method));
            }
            headerHolder.label.setTypeface(mHeaderTypeFace);
        }

        if(isAddressRow(position)) {
            // Get the item.
            if(mAddress != null) {
                addressHolder.line1.setText(mAddress.name);
                StringBuilder line1Builder = new StringBuilder();
                line1Builder.append(mAddress.line1);
                // line2 is appended with a space only when it is not blank. City, state and zip
                // are joined with single spaces on the third line.
                if(!(TextUtil.isBlank(mAddress.line2))) {
                    line1Builder.append(" ").append(mAddress.line2);
                }
                addressHolder.line2.setText(line1Builder.toString());
                StringBuilder line2Builder = new StringBuilder();
                line2Builder.append(mAddress.city).append(" ").append(mAddress.state);
                line2Builder.append(" ").append(mAddress.zip);
                addressHolder.line3.setText(line2Builder.toString());

                addressHolder.line1.setTypeface(mAddressNameTypeface);
                addressHolder.line2.setTypeface(mAddressLineTypeface);
                addressHolder.line3.setTypeface(mAddressLineTypeface);
            }
        }

        if(isNoticeRow(position)) {
            noticeHolder.notice.setText(mContext.getResources().getString(R.string.shipping_method_footer));
            noticeHolder.notice.setTypeface(mAddressLineTypeface);
        }

        if(isShippingMethodRow(position)) {
            // Get the item.
            int methodIndex = position - indexOfFirstShippingMethod();
            ShippingMethod method = mShippingMethods.get(methodIndex);

            shippingMethodHolder.label.setText(method.name);
            String priceLabel = null;
            // Free methods show the free string in place of the formatted cart price.
            if(method.isFree) {
                priceLabel = convertView.getContext().getString(R.string.free);
            } else {
                priceLabel = method.priceForCart.formatted;
            }
            shippingMethodHolder.price.setText(priceLabel);

            // Checkmark, background and label colors for the selected method
            if(mSelectedShippingMethodId == method.id) {
                shippingMethodHolder.checkmark.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(mSelectedShippingMethodColor);
                shippingMethodHolder.label.setTextColor(mSelectedShippingMethodLabelColor);
                shippingMethodHolder.price.setTextColor(mSelectedShippingMethodLabelColor);
            } else {
                shippingMethodHolder.checkmark.setVisibility(View.GONE);
                convertView.setBackgroundColor(mUnselectedShippingMethodColor);
                shippingMethodHolder.label.setTextColor(mUnselectedShippingMethodLabelColor);
                shippingMethodHolder.price.setTextColor(mUnselectedShippingMethodLabelColor);
            }

            shippingMethodHolder.label.setTypeface(mMethodLabelTypeface);
            shippingMethodHolder.price.setTypeface(mMethodLabelTypeface);
        }

        return convertView;
    }

    /**
     * Holder for our section headers.
     */
    public static class SectionHeaderHolder
    {
        public TextView label;
    }

    /**
     * View container for the address view.
     */
    public static class AddressHolder
    {
        public TextView line1;
        public TextView line2;
        public TextView line3;
    }

    /**
     * View container for the shipping method view.
     */
    public static class ShippingMethodHolder
    {
        public LinearLayout container;
        public ImageView checkmark;
        public TextView label;
        public TextView price;
    }

    /**
     * View container for the notice footer view.
     */
    public static class NoticeHolder
    {
        public TextView notice;
    }
}
