/*
 * Shows the travel tab's product list. It creates its adapter and products client once, requests
 * the travel category, and fills the list when a fetch event carrying its own source tag arrives
 * on the event bus. Since the instance is retained, the adapter, client and last fetched products
 * outlive activity recreation. A resume where the base class needs no initial load redraws from
 * the stored products without fetching. Bus registration spans only resume to pause, so events
 * posted while paused are not delivered.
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

/**
 * Fragment for the travel product list
 */
public class TravelFragment extends BaseProductListFragment {
  protected static final String TAG = "TravelFragment";
  
  /**
   * Tag attached to each request. Fetch and error events are matched against it so results meant
   * for other tabs are ignored.
   */
  protected static final String SOURCE = "TravelFragment";
  protected String mCategory;
  
  private ProductsClient mApiClient;
  private ArrayList<Product>   mProducts;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Retention keeps mAdapter, mApiClient and mProducts across activity recreation, so the null
    // checks below create them only the first time.
    setRetainInstance(true);
    setHasOptionsMenu(true);
    
    // Create the adapter
    if (mAdapter == null) {
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), 
                                                      R.layout.products_list, 
                                                      new ArrayList<Product>());
    }
    
    if (mApiClient == null) {
      mApiClient = new ProductsClient(getActivity().getApplicationContext());
    }
    
    // The retained adapter is attached to the list view again on each activity creation.
    mListView.setAdapter(mAdapter);
    
    // Category filter used by every fetch in loadEntries. It must be set before onResume can
    // trigger the first load.
    mCategory = getActivity().getResources().getString(R.string.tab_filter_travel);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Registers before loading so the result posted on the bus has a subscriber.
    BusProvider.getInstance().register(this);
    
    if (needToLoadInitialEntries()) {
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
    // Responses to other tabs' requests are skipped. A matching response replaces mProducts
    // entirely.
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
  
  @Override
  protected void loadEntries() {
    // Prevents concurrent requests and stops when the base class reports no further pages.
    // mIsLoading is set before the asynchronous call so repeated triggers during the request do
    // nothing.
    if (!mIsLoading && mHasMore) {
      mIsLoading = true;
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, false, mCategory);
    }
  }
  
  @Override
  protected void addEntriesToUi(ArrayList<Product> results) {
    // Replaces the adapter's items instead of appending, then notifies the list to redraw.
    mAdapter.setItems(results);
    mAdapter.notifyDataSetChanged();
  }
  
}
