package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.model.Product;
import com.ralrevik.ui.CategoryColor;
import com.ralrevik.util.FontUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * ArrayAdapter implementation used for the list of Products.
 */
public class ProductListAdapter extends ArrayAdapter<Product> {
  private static final String TAG = ProductListAdapter.class.getSimpleName();

  private ArrayList<Product> mItems;
  private LayoutInflater mInflater;
  private Typeface mBoldTypeFace;
  private Typeface mLightTypeFace;
  private Typeface mBookTypeFace;
  private CategoryColor mColorManager;
  private int mMaxWidth;

  public ProductListAdapter(Context context,
                          int textViewResourceId,
                          ArrayList<Product> objects) {
    super(context, textViewResourceId, objects);
    mItems = objects;
    // context must be the QuirkyApplication instance. Passing an Activity throws
    // ClassCastException here.
    QuirkyApplication app = (QuirkyApplication) context;
    mMaxWidth = QuirkyApplication.DISPLAY_WIDTH;
    mColorManager = new CategoryColor(this.getContext());
    mInflater = LayoutInflater.from(context);
    mBoldTypeFace = FontUtil.getInstance(context).getBoldFont();
    mLightTypeFace = FontUtil.getInstance(context).getLightFont();
    mBookTypeFace = FontUtil.getInstance(context).getBookFont();
  }

  @Override
  public int getCount(){
    return mItems.size();
  }

  public void setItems(ArrayList<Product> newItems){
    // Appends to the shared list only the products it doesn't hold yet, so a page that a resumed
    // fragment shows again isn't added twice.
    for (Product item : newItems) {
      if (!mItems.contains(item)) {
        mItems.add(item);
      }
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Product item = getItem(position);
    ViewHolder holder;

    if (convertView == null) {
      convertView = (CardView) mInflater.inflate(R.layout.product_list_item, null);
      holder = new ViewHolder();
      holder.image = (ImageView) convertView.findViewById(R.id.product_image);
      holder.productName = (TextView) convertView.findViewById(R.id.product_name);
      holder.tagline = (TextView) convertView.findViewById(R.id.tagline);
      holder.price = (TextView) convertView.findViewById(R.id.price);
      holder.discountedPrice = (TextView) convertView.findViewById(R.id.discounted_price);
      convertView.setTag(holder);
    } else {
      // A recycled card may have been drawn as discounted. Clearing its strike-through, and
      // resetting the font and color, returns the price to its normal style before binding.
      holder = (ViewHolder) convertView.getTag();
      holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      holder.price.setTypeface(mBoldTypeFace);
      holder.price.setTextColor(convertView.getResources().getColor(R.color.gray));
    }

    holder.productName.setText(item.name);
    holder.productName.setTypeface(mBookTypeFace);
    holder.productName.setTextColor(mColorManager.colorForCategoryName(item.category));

    holder.tagline.setText(item.tagline);
    holder.tagline.setTypeface(mLightTypeFace);

    holder.price.setText(item.price.formatted);
    holder.price.setTypeface(mBoldTypeFace);

    // The discount is shown only when it is present and differs in cents from the price. The
    // original price is then struck through and recolored.
    if(item.discountedPrice != null && item.discountedPrice.cents != item.price.cents){
      holder.discountedPrice.setText(item.discountedPrice.formatted);
      holder.discountedPrice.setVisibility(View.VISIBLE);
      holder.discountedPrice.setTypeface(mBoldTypeFace);
      holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      holder.price.setTypeface(mBookTypeFace);
      holder.price.setTextColor(convertView.getResources().getColor(R.color.discounted_price));
    }
    else{
      holder.discountedPrice.setVisibility(View.GONE);
    }

    String imageUrl = item.primaryAttachmentUrl();
    // Without a primary attachment URL, a recycled card's pending load is cancelled and the
    // placeholder shown. The placeholder is also shown while a load is in progress.
    if(imageUrl != null){
      // Use Picasso to download and show our image asynchronously
        Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.product_image_placeholder).into(holder.image);
    } else {
      Picasso.with(getContext()).cancelRequest(holder.image);
      holder.image.setImageResource(R.drawable.product_image_placeholder);
    }

    return convertView;
  }

  private static class ViewHolder {
    public TextView productName;
    public ImageView image;
    public TextView inventorDescription;
    public TextView tagline;
    public TextView price;
    public TextView discountedPrice;
  }
}
