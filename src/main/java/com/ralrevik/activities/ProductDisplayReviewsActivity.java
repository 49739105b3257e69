/*
 * Shows the reviews of the product passed in the intent, loading them page by page as the user
 * scrolls. onCreate attaches an empty adapter and requests page 1. The scroll listener raises
 * mCurrentPage and calls loadEntries once few rows remain below the visible ones. loadEntries
 * sends a request only when none is in flight and the previous page was not empty. The response
 * event appends reviews and clears mIsLoading, while an empty page clears mHasMore and stops
 * further requests.
 */
package com.ralrevik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.ProductReviewsListAdapter;
import com.ralrevik.api.clients.ProductReviewsClient;
import com.ralrevik.api.model.Product;
import com.ralrevik.events.DidFetchProductReviewsEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProductDisplayReviewsActivity extends BaseActivity {
	private static final int MENU_ACCOUNT = Menu.FIRST;
	private static final int MENU_VIEW_CART = 2;
	 
	private static final String TAG = "ProductDisplayReviewsActivity";
	public static final String PRODUCT_KEY = "product"; 
	
	private Product mProduct;
	
	private ProductReviewsClient mProductRatingsApiClient;
	
	private ListView mListView;
	private ProductReviewsListAdapter mAdapter;
	
	/**
	 * One-based number of the page most recently requested.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int mPerPage = 16;
	
	/**
	 * The next page is requested once LOAD_MORE_DELTA or fewer rows remain below the last visible
	 * one. With 32 loaded and rows 22 to 27 visible, the delta is 4 and a load starts.
	 */
	private int LOAD_MORE_DELTA = 4;
	/**
	 * True from sending a request until its response or error event arrives; scroll callbacks fire
	 * repeatedly, and this keeps them from sending duplicates.
	 */
	private boolean mIsLoading = false;
	/**
	 * Cleared by the first page that comes back empty; after that loadEntries sends nothing.
	 */
	private boolean mHasMore = true;
	
	private QuirkyApplication mApplication;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.product_reviews);
	    
		mApplication = (QuirkyApplication) this.getApplication();
		
	    mListView = (ListView) findViewById(R.id.list_view);
	    mListView.setDivider(null);
	    mListView.setOnScrollListener(mScrollListener);
	    
	    // Starts empty; each fetched page is appended to it.
	    mAdapter = new ProductReviewsListAdapter(getApplicationContext(), R.layout.product_reviews, new ArrayList<>());
	    mListView.setAdapter(mAdapter);
	    
	    mProductRatingsApiClient = new ProductReviewsClient(getApplicationContext());
	    
	    // Get the product from the intent
	    Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null && b.containsKey(PRODUCT_KEY)) {
			mProduct = b.getParcelable(PRODUCT_KEY);
			setTitle(mProduct.name + " " + getString(R.string.reviews));
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.no_product_to_display), Toast.LENGTH_SHORT).show();
	        finish();
	        return;
		}
		
		startProgressSpinner(getString(R.string.loading_reviews), getString(R.string.please_wait));
		// The first page shows only the spinner; later pages, loaded with true, show the
		// loading_more toast instead.
		loadEntries(false);
	}
	
	 AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
	    @Override
	    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	        
	    }

	     @Override
	     public void onScroll(AbsListView absListView, int firstVisible, int visibleItemCount, int totalItemCount) {
	         // totalItemCount is 0 until the first page arrives, so an empty list never triggers a
	         // load by itself.
	         if (totalItemCount > 0) {
	            int delta = totalItemCount - (firstVisible + visibleItemCount);
	    	    if (delta <= LOAD_MORE_DELTA && !mIsLoading) {
	    	    	mCurrentPage++;
			    	loadEntries(true);
	    	    }
	         }
	     }
	 };
	 
	@Subscribe
	public void onDidFetchProductReviewsEvent(DidFetchProductReviewsEvent event) {
		stopProgressSpinner();
		mIsLoading = false;
		
		// Only an empty page ends loading; a short page, for example 5 of 16, still counts as
		// having more.
		mHasMore = event.response.data.size() > 0;
		if (mHasMore) {
			mAdapter.addItems(event.response.data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Subscribe
	public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
		stopProgressSpinner();
		// The failed page is asked for again on the next scroll, which raises the page before
		// sending.
		mIsLoading = false;
		if (mCurrentPage > 1) mCurrentPage--;
		Toast.makeText(this, getString(R.string.fail_get_product_reviews), Toast.LENGTH_LONG).show();
	}
	
	private void loadEntries(boolean displayToast) {	
		if (!mIsLoading && mHasMore) {	
			mIsLoading = true;	
			if (displayToast) Toast.makeText(getApplicationContext(), getString(R.string.loading_more), Toast.LENGTH_SHORT).show();
			mProductRatingsApiClient.get(mProduct.id, mCurrentPage, mPerPage);
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();   
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		
		final View actionView = menu.findItem(R.id.cart_badge).getActionView();
		
		TextView notifCount = (TextView) actionView.findViewById(R.id.badge_count);
		int cartCount = mApplication.getCart().cartItemIds.size();
		notifCount.setText(String.valueOf(cartCount));
		
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchViewShoppingCartActivity();
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
	    // The superclass result is ignored and every item counts as handled.
	    super.onOptionsItemSelected(item); 
	    
		switch(item.getItemId())
		{ 
			case R.id.profile: 
				launchAccountViewActivity();
				break;
			default:
				break;

		} 
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		TextView notifCount = (TextView) menu.findItem(R.id.cart_badge)
				.getActionView().findViewById(R.id.badge_count);
		int cartCount = mApplication.getCart().cartItemIds.size();
		notifCount.setText(String.valueOf(cartCount));
		return true;
	}
	
	private void launchAccountViewActivity() {
		Intent accountView = new Intent(getApplicationContext(), AccountViewActivity.class);
        startActivity(accountView);
	}
	
	private void launchViewShoppingCartActivity() {
		Intent shoppingCart = new Intent(getApplicationContext(), ShoppingCartViewActivity.class);
        startActivity(shoppingCart);
	}
 }
