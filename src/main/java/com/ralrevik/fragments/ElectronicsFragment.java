/*
 * Lists products for the category string in R.string.tab_filter_electronics, fetched through
 * ProductsClient and shown with the paging and view logic of BaseProductListFragment. Each request
 * is tagged with SOURCE, and the response and error handlers ignore events that carry another
 * tab's source. The fragment is on the bus only between onResume and onPause.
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

public class ElectronicsFragment extends BaseProductListFragment {

  protected static final String TAG = "ElectronicsFragment";
  protected static final String SOURCE = "ElectronicsFragment";
  private ProductsClient mApiClient;
  private ArrayList<Product> mProducts;
  protected String mCategory;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The retained instance keeps the adapter, client and products across rotation. Only the list
    // view is recreated, hence the null checks and the re-binding.
    setRetainInstance(true);
    // Opts in to onCreateOptionsMenu, which here only delegates to the superclass.
    setHasOptionsMenu(true);

    if( mAdapter == null ){
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), R.layout.products_list, new ArrayList<Product>());
    }

    if( mApiClient == null ){
      mApiClient = new ProductsClient(getActivity().getApplicationContext());
    }

    mListView.setAdapter(mAdapter);

    // Read on every onActivityCreated, so the value follows the current configuration's resources.
    mCategory = getActivity().getResources().getString(R.string.tab_filter_electronics);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // An empty adapter means this is the first load. Otherwise the retained mProducts are redrawn,
    // and updateUi also resets mIsLoading and the visible views.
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
    // Only the response to this fragment's own request is applied. mProducts keeps the latest page
    // for redraws on resume.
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
      // Sends false with the category filter. mCurrentPage starts at 1, and the base scroll
      // listener raises it for later pages.
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, false, mCategory);
    }
  }

  protected void addEntriesToUi(ArrayList<Product> products) {
    mAdapter.setItems(products);
    mAdapter.notifyDataSetChanged();
  }

}
