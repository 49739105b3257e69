/*
 * Lists products for the category string in R.string.tab_filter_home, fetched through
 * ProductsClient and shown with the paging and view logic of BaseProductListFragment. Requests
 * carry SOURCE, and the handlers act only on events with that source. Subscription to the bus
 * lasts from onResume to onPause.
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

public class HomeFragment extends BaseProductListFragment {

  protected static final String TAG = "HomeFragment";
  protected static final String SOURCE = "HomeFragment";
  private ProductsClient mApiClient;
  private ArrayList<Product> mProducts;
  protected String mCategory;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The retained instance holds the adapter, client and products across recreation. Only the
    // view is new, so the adapter is attached to it again.
    setRetainInstance(true);
    // Turns on the options-menu callback, which only delegates to the superclass.
    setHasOptionsMenu(true);

    if( mAdapter == null ){
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), R.layout.products_list, new ArrayList<Product>());
    }

    if( mApiClient == null ){
      mApiClient = new ProductsClient(getActivity().getApplicationContext());
    }

    mListView.setAdapter(mAdapter);

    // Read from resources on each onActivityCreated and used as the request's category filter.
    mCategory = getActivity().getResources().getString(R.string.tab_filter_home);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // An empty adapter triggers the first request. Otherwise the retained mProducts are shown
    // again, and updateUi resets loading state and visibility.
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
    // Ignores results meant for other tabs. A matching page is stored for redraws and then
    // displayed.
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
      // Requests mCurrentPage, which starts at 1 and is raised by the base scroll listener, with
      // false and the category filter.
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, false, mCategory);
    }
  }

  protected void addEntriesToUi(ArrayList<Product> products) {
    mAdapter.setItems(products);
    mAdapter.notifyDataSetChanged();
  }

}
