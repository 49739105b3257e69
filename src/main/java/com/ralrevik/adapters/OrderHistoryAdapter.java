/*
 * Binds a list of shopping-cart orders to rows that show the order's update date, a status line,
 * the charged total and an item count. The constructor keeps the caller's list as mItems and also
 * hands it to ArrayAdapter, so getCount, getItem and setItems all act on one shared list. Fonts,
 * the inflater and the date formatter are built once in the constructor and reused by getView for
 * every row. Rows are recycled through a ViewHolder kept in the view's tag.
 */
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
import com.ralrevik.api.model.ShoppingCartOrder;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.OrderUtil;
import com.ralrevik.util.TextUtil;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OrderHistoryAdapter extends ArrayAdapter<ShoppingCartOrder> {
  private static final String TAG = OrderHistoryAdapter.class.getSimpleName();

  /**
   * The same list object the superclass holds, so changes made through this field are what getItem
   * returns.
   */
  private List<ShoppingCartOrder> mItems;
  private Typeface mBookTypeFace;
  private Typeface mBoldTypeFace;
  private LayoutInflater mInflater;
  private DateTimeFormatter mDateTimeFormatter;

  public OrderHistoryAdapter(Context context,
                             int textViewResourceId,
                             List<ShoppingCartOrder> objects) {
    super(context, textViewResourceId, objects);
    mItems = objects;
    mInflater = LayoutInflater.from(context);
    mBoldTypeFace = FontUtil.getInstance(context).getBoldFont();
    mBookTypeFace = FontUtil.getInstance(context).getBookFont();
    // Dates print as a two-digit month and day followed by the year, separated by slashes.
    mDateTimeFormatter = DateTimeFormat.forPattern("MM/dd/YYYY");
  }

  @Override
  public long getItemId(int i) {
    // Row ids are plain positions, so an order's id changes whenever the list is replaced or
    // reordered.
    return i;
  }

  @Override
  public int getCount(){
    return mItems.size();
  }

  /**
   * Replaces the contents in place rather than swapping the reference, so the superclass keeps
   * reading the same list. Passing this adapter's own list clears it before copying, which leaves
   * it empty.
   */
  public void setItems(List<ShoppingCartOrder> newItems){
    mItems.clear();
    mItems.addAll(newItems);
  }

  @Override
  public boolean isEmpty(){
    return (mItems == null) || (mItems != null && mItems.isEmpty());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ShoppingCartOrder item = getItem(position);
    ViewHolder holder;

    // The first bind inflates the row and caches its four TextViews in a holder; later binds take
    // the holder from the tag and skip the findViewById lookups.
    if (convertView == null) {
      convertView = (LinearLayout) mInflater.inflate(R.layout.order_history_list_item, null);

      holder = new ViewHolder();
      holder.date = (TextView) convertView.findViewById(R.id.order_date);
      holder.status = (TextView) convertView.findViewById(R.id.order_status);
      holder.total = (TextView) convertView.findViewById(R.id.order_total);
      holder.quantity = (TextView) convertView.findViewById(R.id.order_quantity);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.date.setText(item.updatedAt.toString(mDateTimeFormatter));
    holder.date.setTypeface(mBookTypeFace);
    // The status reads as the human label, then the tracking number in parentheses, added only
    // when the tracking number isn't blank.
    StringBuilder statusText = new StringBuilder();
    statusText.append(OrderUtil.statusToHuman(item.state));
    if(!TextUtil.isBlank(item.trackingNumber)){
      statusText.append(" ("). append(item.trackingNumber).append(")");
    }
    holder.status.setText(statusText.toString());
    holder.status.setTypeface(mBoldTypeFace);
    // Shown in dollars and cents: 1999 becomes "$19.99" and 50 becomes "$0.50".
    String price = String.format("$%.2f", item.chargedPriceCents / 100.0);
    holder.total.setText(price);
    holder.total.setTypeface(mBoldTypeFace);
    // The plural is used only above one: a quantity of 1 gives "1 item" and 3 gives "3 items".
    String quantity = String.format("%d item%s", item.quantity, item.quantity > 1 ? "s" : "");
    holder.quantity.setText(quantity);
    holder.quantity.setTypeface(mBookTypeFace);

    return convertView;
  }

  private static class ViewHolder {
    public TextView date;
    public TextView status;
    public TextView total;
    public TextView quantity;
  }
}
