/*
 * Lists products for the category string in R.string.tab_filter_everything, using ProductsClient
 * for requests and BaseProductListFragment for paging and view state. Responses and errors are
 * matched against SOURCE, so events for other tabs on the same bus are ignored. The fragment
 * subscribes in onResume and unsubscribes in onPause.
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

public class EverythingFragment extends BaseProductListFragment {

  protected static final String TAG = "EverythingFragment";
  protected static final String SOURCE = "EverythingFragment";
  private ProductsClient mApiClient;
  private ArrayList<Product> mProducts;
  protected String mCategory;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Retaining the instance preserves the adapter, client and mProducts when the activity is
    // recreated, while onCreateView builds a fresh list view that needs the adapter set again.
    setRetainInstance(true);
    // Enables the options-menu callback, which only calls the superclass.
    setHasOptionsMenu(true);

    if( mAdapter == null ){
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), R.layout.products_list, new ArrayList<Product>());
    }

    if( mApiClient == null ){
      mApiClient = new ProductsClient(getActivity().getApplicationContext());
    }

    mListView.setAdapter(mAdapter);

    // Fetched from resources each time the activity is created, and sent with every request.
    mCategory = getActivity().getResources().getString(R.string.tab_filter_everything);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // The first resume, with an empty adapter, sends a request. Later resumes redraw the retained
    // page through updateUi, which also clears mIsLoading.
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
    // Compares the event's source with this tab's tag. Only a match replaces mProducts and reaches
    // updateUi.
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
      // The page comes from mCurrentPage, which the base scroll listener raises before it calls
      // this method. false and mCategory select this tab's filter.
      mApiClient.get(SOURCE, mCurrentPage, mPerPage, false, mCategory);
    }
  }

  protected void addEntriesToUi(ArrayList<Product> products) {
    mAdapter.setItems(products);
    mAdapter.notifyDataSetChanged();
  }

}
