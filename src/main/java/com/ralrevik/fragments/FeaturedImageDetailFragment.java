/*
 * Shows one featured product image as a page of a pager. The URL goes into the fragment's
 * arguments in newInstance and is read back in onCreateView, where Picasso loads it into a new
 * ImageView.
 */
package com.ralrevik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrevik.R;
import com.squareup.picasso.Picasso;

/**
 * One page of the product's featured images: the image at the URL given to newInstance.
 */
public class FeaturedImageDetailFragment extends Fragment {
  private static final String URL_KEY = "url";

  /**
   * The URL is kept in arguments rather than a field because Android keeps a fragment's arguments
   * when it rebuilds the fragment, while fields start empty again.
   */
  public static FeaturedImageDetailFragment newInstance(String url) {
    FeaturedImageDetailFragment fragment = new FeaturedImageDetailFragment();
    Bundle args = new Bundle();
    args.putString(URL_KEY, url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ImageView image = new ImageView(getActivity());
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The placeholder shows until the download finishes; CENTER_CROP fills the page and cuts off
    // what overflows.
    Picasso.with(getActivity()).load(getArguments().getString(URL_KEY))
        .placeholder(R.drawable.product_image_placeholder).into(image);
    return image;
  }
}
