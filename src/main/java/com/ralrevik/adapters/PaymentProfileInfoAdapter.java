/*
 * Lists saved payment profiles as "card ending in" rows and marks the one whose id matches a
 * chosen profile id with a checkmark, a green background and white text. Callers supply the list
 * with setItems and the chosen id with setProfileId. getView compares each row's profile id with
 * that id on every bind. Colors and the label font are looked up once in the constructor.
 */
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
import com.ralrevik.api.model.PaymentProfile;
import com.ralrevik.util.FontUtil;

import java.util.List;

public class PaymentProfileInfoAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater mInflater;
  private List<PaymentProfile> mPaymentProfiles;
  /**
   * Stays 0 until setProfileId is called, so no row is marked unless some profile's id is 0.
   */
  private int mSelectedProfileId = 0;
  private Typeface mLabelTypeface;
  private int mSelectedContainerColor;
  private int mUnselectedContainerColor;
  private int mSelectedLabelColor;
  private int mUnselectedLabelColor;

  public PaymentProfileInfoAdapter(Context context){
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mLabelTypeface = FontUtil.getInstance(context).getBookFont();
    mSelectedContainerColor = mContext.getResources().getColor(R.color.green);
    mUnselectedContainerColor = mContext.getResources().getColor(R.color.white);
    mSelectedLabelColor = mContext.getResources().getColor(R.color.white);
    mUnselectedLabelColor = mContext.getResources().getColor(R.color.dark_gray);
  }

  public void setProfileId(int id){
    mSelectedProfileId = id;
  }

  /**
   * Keeps the caller's list by reference, without copying it.
   */
  public void setItems(List<PaymentProfile> items){
    mPaymentProfiles = items;
  }



  @Override
  public int getCount() {
    // A list that was never set counts as zero rows, so the list view shows nothing instead of
    // failing.
    return mPaymentProfiles != null ? mPaymentProfiles.size() : 0;
  }

  @Override
  public Object getItem(int i) {
    return mPaymentProfiles.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Row ids are profile ids, not positions.
    return ((PaymentProfile)getItem(i)).id;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup viewGroup) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = (LinearLayout) mInflater.inflate(R.layout.payment_profile_item_with_checkmark, null);
      holder = new ViewHolder();
      holder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
      holder.paymentProfile = (TextView) convertView.findViewById(R.id.payment_profile);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }


    PaymentProfile paymentProfile = (PaymentProfile)getItem(i);
    Context context = convertView.getContext();
    // The resource text and the last four digits are joined as they are, with no separator added
    // here.
    holder.paymentProfile.setText(context.getString(R.string.card_ending_in_no_param) + paymentProfile.lastFourDigits);
    holder.paymentProfile.setTypeface(mLabelTypeface);

    // Both branches set the checkmark, background and text color, so a recycled row never keeps
    // the look of the profile it showed before.
    if(mSelectedProfileId == paymentProfile.id){
      holder.checkmark.setVisibility(View.VISIBLE);
      convertView.setBackgroundColor(mSelectedContainerColor);
      holder.paymentProfile.setTextColor(mSelectedLabelColor);
    }
    else{
      holder.checkmark.setVisibility(View.GONE);
      convertView.setBackgroundColor(mUnselectedContainerColor);
      holder.paymentProfile.setTextColor(mUnselectedLabelColor);
    }

    return convertView;
  }

  private static class ViewHolder {
    public ImageView checkmark;
    public TextView paymentProfile;
  }
}
