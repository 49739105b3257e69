/*
 * Lays out one product as a list of three kinds of rows: a price row at position 0, one row per
 * product section, and a single inventor row after the last section. Positions map to row kinds
 * through isPriceRow, isProductSectionRow and isInventorRow. getCount, getItemViewType and getView
 * all rely on these helpers, so the row count and the row kinds follow the size of
 * productSections. getView inflates or reuses a holder for the row's kind, then binds the
 * product's fields to it, loading section images and the inventor avatar with Picasso.
 */
package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.api.model.Product;
import com.ralrevik.ui.CategoryColor;
import com.ralrevik.util.FontUtil;
import com.ralrevik.views.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * Adapter for the product detail list: a price row, one row per product section, and an inventor row.
 */
public class ProductDetailAdapter extends BaseAdapter {
  private static final String TAG = "ProductDisplayAdapter";
  /**
   * These values are the view type ids; PRICE_ROW doubles as the price row's position.
   */
  private static final int PRICE_ROW = 0;
  private static final int PRODUCT_INFO_ROW = 1;
  private static final int INVENTOR_ROW = 2;

  private Product mProduct;
  private LayoutInflater mInflater;
  private int mWhiteColor;
  private Typeface mBoldTypeFace;
  private Typeface mLightTypeFace;
  private Typeface mBookTypeFace;
  private Typeface mItalicTypeFace;
  private Context mContext;
  private String HTML_PREAMBLE;
  private int mCategoryColor;

  public ProductDetailAdapter(Context context, Product item) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mProduct = item;
    CategoryColor categoryColor = new CategoryColor(mContext);
    mCategoryColor = categoryColor.colorForCategoryName(mProduct.category);
    mWhiteColor = mContext.getResources().getColor(R.color.white);

    mBoldTypeFace = FontUtil.getInstance(mContext).getBoldFont();
    mLightTypeFace = FontUtil.getInstance(mContext).getLightFont();
    mBookTypeFace = FontUtil.getInstance(mContext).getBookFont();
    mItalicTypeFace = FontUtil.getInstance(mContext).getBookItalicFont();
  }

  /**
   * Replaces the product every row reads; getCount follows the new product's section count.
   */
  public void setProduct(Product product){
    mProduct = product;
  }

  @Override
  public long getItemId(int i) {
    // Row ids are plain positions.
    return i;
  }

  @Override
  public int getViewTypeCount() {
    // Three matches the three type constants, so the list view passes getView a recycled row only
    // of the same kind, which keeps the holder casts valid.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 sections, position 0 is the price row, positions 1 to 3 are sections and position 4
    // is the inventor row.
    if(isPriceRow(position)) return PRICE_ROW;
    if(isProductSectionRow(position)) return PRODUCT_INFO_ROW;
    if(isInventorRow(position)) return INVENTOR_ROW;

    // Reached only for negative positions, because every position past the last section counts as
    // the inventor row.
    throw new IllegalArgumentException("Cannot determine proper view type for position: " + position );
  }

  @Override
  public int getCount(){
    return mProduct.productSections.size() + 2; // 2 additional rows for price (1), inventor (1)
  }

  @Override
  public Object getItem(int i) {
    // Every position returns the whole product; rows differ by position, not by item.
    return mProduct;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Only the holder that matches the position's kind gets filled; the other two stay null, and
    // the null checks below skip their binding.
    PriceRowHolder priceRowHolder = null;
    ProductSectionRowHolder productSectionRowHolder = null;
    InventorRowHolder inventorRowHolder = null;

    if(isPriceRow(position)) {
      if (convertView == null) {
        convertView = (LinearLayout) mInflater.inflate(R.layout.product_detail_price_row, null);
        priceRowHolder = new PriceRowHolder();
        priceRowHolder.price = (TextView) convertView.findViewById(R.id.price);
        priceRowHolder.discountedPrice = (TextView) convertView.findViewById(R.id.discounted_price);
        priceRowHolder.rating = (RatingBar) convertView.findViewById(R.id.rating);
        priceRowHolder.reviewCount = (TextView) convertView.findViewById(R.id.review_count);
        convertView.setTag(priceRowHolder);
      } else {
        priceRowHolder = (PriceRowHolder) convertView.getTag();
      }
    }
    if(isProductSectionRow(position)) {
      if (convertView == null) {
        convertView = (LinearLayout) mInflater.inflate(R.layout.product_detail_section_row, null);
        productSectionRowHolder = new ProductSectionRowHolder();
        productSectionRowHolder.title = (TextView) convertView.findViewById(R.id.title);
        productSectionRowHolder.body = (TextView) convertView.findViewById(R.id.body);
        productSectionRowHolder.image = (ImageView) convertView.findViewById(R.id.image);
        convertView.setTag(productSectionRowHolder);
      } else {
        productSectionRowHolder = (ProductSectionRowHolder) convertView.getTag();
      }
    }
    if(isInventorRow(position)) {
      if (convertView == null) {
        convertView = (LinearLayout) mInflater.inflate(R.layout.product_detail_inventor_row, null);
        inventorRowHolder = new InventorRowHolder();
        inventorRowHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
        inventorRowHolder.name = (TextView) convertView.findViewById(R.id.name);
        inventorRowHolder.location = (TextView) convertView.findViewById(R.id.location);
        inventorRowHolder.communityEarnings = (TextView) convertView.findViewById(R.id.community_earnings);
        inventorRowHolder.communityEarningsLabel = (TextView) convertView.findViewById(R.id.community_earnings_earnings_label);
        convertView.setTag(inventorRowHolder);
      } else {
        inventorRowHolder = (InventorRowHolder) convertView.getTag();
      }
    }

    if(priceRowHolder != null && isPriceRow(position)) {
      priceRowHolder.price.setText(mProduct.price.formatted);
      priceRowHolder.price.setTypeface(mBookTypeFace);
      // The discount is shown only when it exists and differs in cents from the regular price; the
      // regular price is then struck through beside it.
      if(mProduct.discountedPrice != null && mProduct.price.cents != mProduct.discountedPrice.cents){
        priceRowHolder.discountedPrice.setText(mProduct.discountedPrice.formatted);
        priceRowHolder.price.setPaintFlags(priceRowHolder.discountedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceRowHolder.discountedPrice.setVisibility(View.VISIBLE);
        priceRowHolder.discountedPrice.setTypeface(mBookTypeFace);
      }
      else{
        // Clearing the strike-through and hiding the discount stops a recycled price row from
        // keeping an earlier product's discount styling.
        priceRowHolder.price.setPaintFlags(priceRowHolder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        priceRowHolder.discountedPrice.setVisibility(View.GONE);
      }
      StringBuilder buffer = new StringBuilder();
      // Singular only for exactly one: 1 gives "1 review", while 0 and 5 give "0 reviews" and "5
      // reviews".
      buffer.append(mProduct.reviewCount).append(" review");
      if(mProduct.reviewCount != 1) buffer.append("s");
      priceRowHolder.reviewCount.setText(buffer.toString());
      priceRowHolder.reviewCount.setTypeface(mLightTypeFace);
      // Cast because RatingBar takes a float rating.
      priceRowHolder.rating.setRating((float)mProduct.averageRating);
    }

    if(productSectionRowHolder != null && isProductSectionRow(position)){
      int productSectionIndex = position - 1; // the first row is not a product section, it's the price row
      // Position 1 reads section 0; with 3 sections, position 3 reads section 2.
      Product.ProductSection productSection = mProduct.productSections.get(productSectionIndex);
      productSectionRowHolder.title.setText(productSection.title);
      productSectionRowHolder.title.setTypeface(mBoldTypeFace);
      // Title and body colors are set on every bind, using dark gray from the row's resources.
      int darkGray = convertView.getResources().getColor(R.color.dark_gray);
      productSectionRowHolder.title.setTextColor(darkGray);
      productSectionRowHolder.body.setText(productSection.body);
      productSectionRowHolder.body.setTypeface(mLightTypeFace);
      productSectionRowHolder.body.setTextColor(darkGray);
      // The image is loaded only when the section has a shop image URL; otherwise a recycled row's
      // image and any pending load for it are cleared.
      if(productSection.images != null && productSection.images.shop != null) {
        Picasso.with(mContext).load(productSection.images.shop).into(productSectionRowHolder.image);
      } else {
        Picasso.with(mContext).cancelRequest(productSectionRowHolder.image);
        productSectionRowHolder.image.setImageDrawable(null);
      }
    }

    if(inventorRowHolder != null && isInventorRow(position)){
      // Without a thumbnail the avatar view is hidden; with one it is made visible again, in case
      // the recycled row had hidden it.
      if(mProduct.inventor.hasAvatarThumb()){
        Picasso.with(mContext).load(mProduct.inventor.avatarThumb).into(inventorRowHolder.avatar);
        inventorRowHolder.avatar.setVisibility(View.VISIBLE);
      }
      else{
        inventorRowHolder.avatar.setVisibility(View.GONE);
      }

      // The name joins first and last name with a single space, and the town below it is shown in
      // upper case.
      inventorRowHolder.name.setText(mProduct.inventor.firstName + " " + mProduct.inventor.lastName);
      inventorRowHolder.name.setTypeface(mBoldTypeFace);

      inventorRowHolder.location.setText(mProduct.inventor.town.toUpperCase());
      inventorRowHolder.location.setTypeface(mLightTypeFace);

      inventorRowHolder.communityEarnings.setText(mProduct.communityEarningsMinusInventorEarnings);
      inventorRowHolder.communityEarnings.setTypeface(mBoldTypeFace);
      inventorRowHolder.communityEarningsLabel.setTypeface(mLightTypeFace);
    }

    return convertView;
  }

  private boolean isPriceRow(int position){
    return position == PRICE_ROW;
  }

  private boolean isProductSectionRow(int position){
    // Sections take positions 1 through the section count inclusive; with no sections this range
    // is empty and position 1 becomes the inventor row.
    return position >= indexOfFirstProductSection() && position <= indexOfFinalProductSection();
  }

  private boolean isInventorRow(int position){
    // Any position past the last section counts, not only the one at section count plus 1.
    return position > indexOfFinalProductSection();
  }

  private int indexOfFirstProductSection(){
    return 1;
  }

  private int indexOfFinalProductSection(){
    // The last section's position equals the section count because sections start at position 1.
    return mProduct.productSections.size();
  }

  public static class PriceRowHolder {
    public TextView price;
    public TextView discountedPrice;
    public TextView reviewCount;
    public RatingBar rating;
  }

  public static class ProductSectionRowHolder {
    public TextView title;
    public TextView body;
    public ImageView image;
  }

  public static class InventorRowHolder {
    public RoundedImageView avatar;
    public TextView name;
    public TextView location;
    public TextView communityEarnings;
    public TextView communityEarningsLabel;
  }
}
