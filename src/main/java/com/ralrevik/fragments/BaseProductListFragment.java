/*
 * Provides the shared list screen for the product tabs: it inflates the list, loading indicator
 * and empty view, pages through results as the user scrolls, and opens a detail screen when an
 * item is tapped. Subclasses must override loadEntries and addEntriesToUi, because the base
 * versions throw. loadEntries sets mIsLoading and sends a request, and the subclass's response
 * handler calls updateUi. updateUi clears mIsLoading, sets mHasMore from whether the page had
 * items, and passes the page to addEntriesToUi. mCurrentPage, mIsLoading and mHasMore are shared
 * with subclasses, whose loadEntries checks them before every request.
 */
package com.ralrevik.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralrevik.R;
import com.ralrevik.activities.ProductDetailActivity;
import com.ralrevik.adapters.ProductListAdapter;
import com.ralrevik.api.model.Product;

import java.util.ArrayList;

public class BaseProductListFragment extends Fragment {
  private static final String TAG = "BaseProductListFragment";

  protected ProductListAdapter mAdapter;
  protected LinearLayout mEmptyView;

  protected ListView mListView;
  protected ProgressBar mLoadingIndicator;
  /**
   * LOAD_MORE_DELTA is how many items from the end the first visible item must come before the
   * next page is asked for. mPerPage is the page size sent with each request.
   */
  protected int LOAD_MORE_DELTA = 2;
  protected int mCurrentPage = 1;
  protected int mPerPage = 16;
  protected boolean mIsLoading = false;
  protected boolean mHasMore = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.best_sellers_fragment, container, false);
    mListView = (ListView) v.findViewById(R.id.listView);
    mListView.setOnScrollListener(mScrollListener);
    mListView.setOnItemClickListener(clickListener);

    mLoadingIndicator = (ProgressBar) v.findViewById(R.id.loading_indicator);
    mEmptyView = (LinearLayout) v.findViewById(R.id.empty_view);
    mEmptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showLoadingView();
        // An empty first page ended paging; a tap asks for that page again.
        mHasMore = true;
        loadEntries();
      }
    });

    return v;
  }

  AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Before the adapter has items, totalItemCount is 0. Without this check, 0 - 0 <= 2 would
      // hold and the page would advance before page 1 had loaded.
      if( totalItemCount > 0 ){
        // Near the end of the list: with 16 items and item 14 first visible, 16 - 14 = 2 <=
        // LOAD_MORE_DELTA, so page 2 is requested. The page is raised only when loadEntries will
        // send it: not while a page is loading, nor after the last one.
        if( (totalItemCount - firstVisibleItem) <= LOAD_MORE_DELTA && !mIsLoading && mHasMore ) {
          mCurrentPage += 1;

          loadEntries();
        }
      }
    }
  };

  AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // getItemAtPosition reads from the adapter bound to the list, so the cast holds while that
      // adapter holds Product items.
      Product item = (Product) parent.getItemAtPosition(position);
      displayProduct(item);
    }
  };

  private void displayProduct(Product item) {
    Intent productDetailIntent = new Intent( getActivity().getApplicationContext(), ProductDetailActivity.class);
    // Product must be Parcelable or Serializable for this extra.
    productDetailIntent.putExtra(ProductDetailActivity.PRODUCT_KEY, item);
    startActivity(productDetailIntent);
  }

  protected void updateUi(ArrayList<Product> products){
    // An empty page marks the end: mHasMore becomes false, which stops scroll paging until the
    // empty view is tapped. Any non-empty page allows another request.
    boolean displayItem = !products.isEmpty();
    mLoadingIndicator.setVisibility(View.GONE);
    mIsLoading = false;

    if (displayItem) {
      mHasMore = true;
    }else{
      mHasMore = false;
    }

    // Only an empty first page shows the empty view. An empty later page leaves the list visible.
    if( mCurrentPage == 1 && !displayItem) {
      showEmptyView();
    }else{
      mListView.setVisibility(View.VISIBLE);
      mEmptyView.setVisibility(View.GONE);
    }

    // This runs in both branches, so the subclass receives the page even when the empty view is
    // shown.
    addEntriesToUi(products);
  }

  protected void showLoadingView() {
    mLoadingIndicator.setVisibility(View.VISIBLE);
    mListView.setVisibility(View.VISIBLE);
    mEmptyView.setVisibility(View.GONE);
  }

  protected void showEmptyView() {
    // Clears mIsLoading so that a failed request does not block a retry from the empty view or
    // from scrolling.
    mIsLoading = false;
    mLoadingIndicator.setVisibility(View.GONE);
    mListView.setVisibility(View.GONE);
    mEmptyView.setVisibility(View.VISIBLE);
  }

  protected void loadEntries() {
    // Throwing makes a missing override fail at the first load instead of doing nothing.
    throw new IllegalArgumentException("Sub-classes must override me: loadEntries");
  }

  protected void addEntriesToUi(ArrayList<Product> products) {
    throw new IllegalArgumentException("Sub-classes must override me: addEntriesToUi");
  }

  protected boolean needToLoadInitialEntries() {
    // Depends on mAdapter, which subclasses create in onActivityCreated. A call before that would
    // throw a NullPointerException.
    return mAdapter.isEmpty();
  }

}
