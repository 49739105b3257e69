/*
 * Binds product reviews to rows showing the reviewer's avatar, a star rating, title, body and an
 * author line. The caller's list is kept as mItems and also handed to ArrayAdapter, so getCount,
 * getItem and addItems share it. Reviews added through addItems are what later getView calls read.
 * Rows are inflated once and reused via a ViewHolder in the view's tag, and avatars load through
 * Picasso unless the reviewer has no usable picture.
 */
package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.api.model.ProductReview;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter implementation used for the list of ProductReviews.
 */
public class ProductReviewsListAdapter extends ArrayAdapter<ProductReview> {
  private static final String TAG = ProductReviewsListAdapter.class.getSimpleName();
  /**
   * An avatar path that getView treats the same as having no avatar.
   */
  private static final String NO_AVATAR = "/images/placeholders/no-avatar-thumb.png";

  private ArrayList<ProductReview> mItems;
  private LayoutInflater mInflater;
  private Typeface mBoldTypeFace;
  private Typeface mLightTypeFace;
  private Typeface mBookTypeFace;

  public ProductReviewsListAdapter(Context context,
                          int textViewResourceId,
                          ArrayList<ProductReview> objects) {
    super(context, textViewResourceId, objects);
    // The same list the superclass reads, so getCount here and getItem in the superclass agree.
    mItems = objects;
    mInflater = LayoutInflater.from(context);
    mBoldTypeFace = FontUtil.getInstance(context).getBoldFont();
    mLightTypeFace = FontUtil.getInstance(context).getLightFont();
    mBookTypeFace = FontUtil.getInstance(context).getBookFont();
  }

  @Override
  public int getCount(){
    return mItems.size();
  }

  /**
   * Appends at the end with no duplicate check, so adding a review twice shows it twice.
   */
  public void addItems(List<ProductReview> newItems){
    mItems.addAll(newItems);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ProductReview item = getItem(position);
    ViewHolder holder;

    if (convertView == null) {
      convertView = (LinearLayout) mInflater.inflate(R.layout.product_reviews_list_item, null);
      holder = new ViewHolder();
      holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
      holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
      holder.title = (TextView) convertView.findViewById(R.id.title);
      holder.body = (TextView) convertView.findViewById(R.id.body);
      holder.author = (TextView) convertView.findViewById(R.id.author);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // A blank avatar or the NO_AVATAR path shows the bundled placeholder instead of requesting an
    // image.
    if (TextUtil.isBlank(item.user.avatarThumb)
            || NO_AVATAR.equals(item.user.avatarThumb)) {
      holder.avatar.setImageResource(R.drawable.icon_avatar_placeholder);
    } else {
      Picasso.with(getContext()).load(item.user.avatarThumb).into(holder.avatar);
    }
    holder.title.setText(item.title);
    holder.title.setTypeface(mBoldTypeFace);
    holder.body.setText(item.body);
    holder.body.setTypeface(mBookTypeFace);
    holder.rating.setRating(item.ratingValue);

    // The author line is the user's name, then " about ", then authoredAgo exactly as supplied.
    StringBuilder authorInfo = new StringBuilder(item.user.name);
    authorInfo.append(" about ").append(item.authoredAgo);

    holder.author.setText(authorInfo.toString());
    holder.author.setTypeface(mLightTypeFace);

    return convertView;
  }

  private static class ViewHolder {
    public TextView title;
    public TextView author;
    public TextView body;
    public ImageView avatar;
    public RatingBar rating;
  }
}
