/*
 * Shows the kitchen tab's product list. It builds its adapter and products client once, asks the
 * client for the kitchen category, and fills the list when a fetch event tagged with its own
 * source arrives on the event bus. Because the instance is retained, the adapter, client and last
 * fetched products survive activity recreation. A resume where the base class reports no initial
 * load is needed redraws from the stored products instead of fetching. The fragment is on the bus
 * only between resume and pause, so events posted while it is paused never reach it.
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
 * Fragment for the kitchen product list
 */
public class KitchenFragment extends BaseProductListFragment {
  protected static final String TAG = "KitchenFragment";
  
  /**
   * Tag sent with each request and compared against every fetch and error event, so the other
   * product tabs sharing the bus ignore this tab's results.
   */
  protected static final String SOURCE = "KitchenFragment";
  protected String mCategory;
  
  private ProductsClient mApiClient;
  private ArrayList<Product>   mProducts;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A retained instance keeps mAdapter, mApiClient and mProducts when the activity is recreated,
    // which is why the null checks below build them only once.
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
    
    
    // Rebinds the retained adapter to the list view on every activity creation.
    mListView.setAdapter(mAdapter);
    
    // Category filter sent with every fetch in loadEntries. It is set here, before onResume can
    // start the first load.
    mCategory = getActivity().getResources().getString(R.string.tab_filter_kitchen);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Registration comes before loading so the fetch result posted to the bus finds this
    // subscriber.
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
    // Only responses to this tab's own request are applied, and each one replaces mProducts
    // outright.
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
    // Blocks overlapping requests and stops once the base class reports no more pages. mIsLoading
    // is set before the asynchronous call, so a second trigger during the request is ignored.
    if (!mIsLoading && mHasMore) {
      mIsLoading = true;
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, false, mCategory);
    }
  }
  
  @Override
  protected void addEntriesToUi(ArrayList<Product> results) {
    // Replaces the adapter's items rather than appending, then tells the list to redraw.
    mAdapter.setItems(results);
    mAdapter.notifyDataSetChanged();
  }
}
