/*
 * Shows one tab of products fetched through ProductsClient, using the paging, scroll and
 * view-state logic of BaseProductListFragment. Requests are tagged with SOURCE, and the bus
 * handlers drop responses and errors with any other source, because every ProductsClient tab
 * subscribes to the same event types. The fragment listens on the bus only from onResume to
 * onPause, so results that arrive while it is paused are not received here.
 */
package com.ralrevik.fragments;

import android.os.Bundle;
import android.util.Log;

import com.ralrevik.R;
import com.ralrevik.adapters.ProductListAdapter;
import com.ralrevik.api.clients.ProductsClient;
import com.ralrevik.api.model.Product;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchEverythingProductsEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AppEnabledFragment extends BaseProductListFragment {

  protected static final String TAG = "AppEnabledFragment";
  private static final String SOURCE = "AppEnabledFragment";
  private ProductsClient mApiClient;
  private ArrayList<Product> mProducts;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A retained instance keeps mAdapter, mApiClient and mProducts across configuration changes,
    // so they are created only when null. The list view is new each time, so the adapter is bound
    // to it again below.
    setRetainInstance(true);

    if( mAdapter == null ){
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), R.layout.products_list, new ArrayList<Product>());
    }

    if( mApiClient == null ){
      mApiClient = new ProductsClient(getActivity().getApplicationContext());
    }

    mListView.setAdapter(mAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // An empty adapter means nothing has been shown yet, so page mCurrentPage is requested.
    // Otherwise the retained products are redrawn without a network call.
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

  protected void addEntriesToUi(ArrayList<Product> products) {
    mAdapter.setItems(products);
    mAdapter.notifyDataSetChanged();
  }

  protected void loadEntries() {
    if( !mIsLoading && mHasMore ) {
      mIsLoading = true;
      // Passes true and no category, where the category tabs pass false and a category string.
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, true, null);
    }
  }

  @Subscribe
  public void onDidFetchEverythingProductsEvent(DidFetchEverythingProductsEvent event) {
    Log.i(TAG, "onDidFetchEverythingProductsEvent: " + SOURCE);
    if (event.source.equals(SOURCE)) {
      // Kept so that onResume can redraw this page without asking again.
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

}
