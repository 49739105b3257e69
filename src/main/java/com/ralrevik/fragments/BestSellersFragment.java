/*
 * Shows the products of the collection whose slug is best-sellers, and loads them in two steps.
 * First, onResume fetches the collection list through CollectionsClient. The collection response
 * then picks the best-sellers entry and posts a BestSellersRefreshEvent, which this fragment's own
 * handler receives; it stores the collection and requests that collection's products through
 * CollectionProductsClient. Product responses go to updateUi in the base class. Because the
 * instance is retained, mCollections survives configuration changes, and later resumes skip the
 * collection fetch.
 */
package com.ralrevik.fragments;

import android.os.Bundle;
import android.util.Log;

import com.ralrevik.R;
import com.ralrevik.adapters.ProductListAdapter;
import com.ralrevik.api.clients.CollectionProductsClient;
import com.ralrevik.api.clients.CollectionsClient;
import com.ralrevik.api.model.Collection;
import com.ralrevik.api.model.Product;
import com.ralrevik.events.BestSellersRefreshEvent;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchCollectionEvent;
import com.ralrevik.events.DidFetchCollectionProductsEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BestSellersFragment extends BaseProductListFragment {
  protected static final String TAG = "BestSellersFragment";
  private final String BEST_SELLERS_SLUG = "best-sellers";
  private Collection bestSellers = null;
  protected CollectionProductsClient mApiClient;

  private ArrayList<Product> mProducts;

  private CollectionsClient mCollectionsApiClient;
  private List<Collection> mCollections;
  protected Collection mBestSellersCollection;

  /**
   * The framework needs a public no-argument constructor to re-create fragments.
   */
  public BestSellersFragment() {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setRetainInstance(true);

    if(mApiClient == null) {
      mApiClient = new CollectionProductsClient(getActivity().getApplicationContext());
    }

    if( mAdapter == null ){
      mAdapter = new ProductListAdapter(getActivity().getApplicationContext(), R.layout.products_list, new ArrayList<Product>());
    }

    mListView.setAdapter(mAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // Registration must come before this point, because the else branch posts an event that this
    // fragment handles itself.
    if(mCollections == null) {
      mCollectionsApiClient = new CollectionsClient(getActivity().getApplicationContext());
      mCollectionsApiClient.get(1, 100);
    } else {
      bestSellers = getBestSellersFromCollections(mCollections);
      refreshBestSellers(bestSellers);
    }
  }



  @Override
  public void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
  }

  @Subscribe
  public void onBestSellersRefreshEvent(BestSellersRefreshEvent event) {
    Log.i(TAG,"BestSellersRefreshEvent");
    // Stored before loadEntries, which sends nothing while this field is null.
    mBestSellersCollection = event.collection;

    if(needToLoadInitialEntries()) {
      loadEntries();
    } else {
      updateUi(mProducts);
    }
  }

  @Subscribe
  public void onCollectionProductsResponseEvent(DidFetchCollectionProductsEvent event) {
    Log.i(TAG,"onCollectionProductsResponseEvent");
    mProducts = event.result.data;
    updateUi(mProducts);
  }

  @Subscribe
  public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
    // Errors from the ProductsClient tabs carry their source; this tab's collection requests carry
    // none.
    if (error.source == null) {
      showEmptyView();
    }
  }

  @Subscribe
  public void onCollectionResponseEvent(DidFetchCollectionEvent event) {
    // Cached so that later resumes can repost the refresh event without fetching again.
    mCollections = event.result.data;

    bestSellers = getBestSellersFromCollections(mCollections);

    refreshBestSellers(bestSellers);
  }

  /**
   * A linear scan that stops at the first match and also writes the bestSellers field. When
   * nothing matches, it returns whatever that field already held: null on the first run, or an
   * earlier match after that.
   */
  private Collection getBestSellersFromCollections(List<Collection> collections) {
    for(Collection c : collections) {
      boolean isBestSellers = c.slug.equals(BEST_SELLERS_SLUG);
      if( isBestSellers ) {
        bestSellers = c;
        break;
      }
    }

    return bestSellers;
  }

  private void refreshBestSellers(Collection bestSellers) {
    // With no best-sellers collection, nothing is posted, so no product request follows.
    if(bestSellers != null) {
      BusProvider.getInstance().post(new BestSellersRefreshEvent(bestSellers));
    }
  }

  protected void loadEntries() {
    // onBestSellersRefreshEvent must set mBestSellersCollection first. Until it does, scrolling
    // and empty-view taps send nothing.
    if( mBestSellersCollection != null && !mIsLoading && mHasMore ) {
      mIsLoading = true;
      mApiClient.get(mBestSellersCollection.id, mCurrentPage, mPerPage);
    }
  }

  protected void addEntriesToUi(ArrayList<Product> products) {
    mAdapter.setItems(products);
    mAdapter.notifyDataSetChanged();
  }

}
