/*
 * Lists products for the category string in R.string.tab_filter_wildcard, using ProductsClient and
 * the shared paging and view logic in BaseProductListFragment. Requests carry SOURCE, and only
 * events with that source are handled, because the other tabs post the same event types. Bus
 * delivery is limited to the span from onResume to onPause.
 */
package com.ralrevik.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.ralrevik.R;
import com.ralrevik.adapters.ProductListAdapter;
import com.ralrevik.api.clients.ProductsClient;
import com.ralrevik.api.model.Product;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchEverythingProductsEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class GiftCardFragment extends BaseProductListFragment {

  protected static final String TAG = "GiftCardFragment";
  protected static final String SOURCE = "GiftCardFragment";
  private ProductsClient mApiClient;
  private ArrayList<Product> mProducts;
  protected String mCategory;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // As a retained instance, the adapter, client and products outlive configuration changes; the
    // null checks stop them being rebuilt, and the new list view gets the adapter again.
    setRetainInstance(true);
    // Required for onCreateOptionsMenu to be called. That method adds nothing beyond the
    // superclass.
    setHasOptionsMenu(true);

    if( mAdapter == null ){
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), R.layout.products_list, new ArrayList<Product>());
    }

    if( mApiClient == null ){
      mApiClient = new ProductsClient(getActivity().getApplicationContext());
    }

    mListView.setAdapter(mAdapter);

    // Resolved from resources on each onActivityCreated and passed as the category filter.
    mCategory = getActivity().getResources().getString(R.string.tab_filter_wildcard);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // Requests a page only while the adapter is empty. Otherwise it redraws mProducts, and
    // updateUi resets mIsLoading and visibility.
    if(needToLoadInitialEntries()) {
      loadEntries();
    } else {
      updateUi(mProducts);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
  }

  @Subscribe
  public void onDidFetchEverythingProductsEvent(DidFetchEverythingProductsEvent event) {
    // Events for other tabs are skipped. A match stores the page for later redraws and shows it.
    if (event.source.equals(SOURCE)) {
      mProducts = event.response.data;
      updateUi(mProducts);
    }
  }

  @Subscribe
  public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
    // Errors from other tabs' requests carry their own source and are left to them.
    if (SOURCE.equals(error.source)) {
      showEmptyView();
    }
  }

  protected void loadEntries() {
    if( !mIsLoading && mHasMore ) {
      mIsLoading = true;
      // mCurrentPage is 1 at first, and the base scroll listener increments it for each further
      // page. false with mCategory selects this tab's products.
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, false, mCategory);
    }
  }

  protected void addEntriesToUi(ArrayList<Product> products) {
    mAdapter.setItems(products);
    mAdapter.notifyDataSetChanged();
  }

}
