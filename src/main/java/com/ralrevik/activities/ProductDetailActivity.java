/*
 * Shows one product passed in the intent, fetches its full details and lets the user pick a SKU
 * and a quantity before adding it to the cart. onCreate reads the product, builds the
 * featured-image pager header and starts the fetch, and the fetch result replaces mProduct, fills
 * the list and refreshes the buy bar. The two selector dialogs send their list clicks to the
 * activity's onItemClick. That method tells them apart by list id, and didChooseSku or
 * didChooseQuantity close the dialog, store mCurrentSkuIndex or mQuantity and refresh the labels.
 * Adding to the cart sends those fields, and the success event opens the shopping cart screen.
 */
package com.ralrevik.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.ProductDetailAdapter;
import com.ralrevik.adapters.ProductSkuAdapter;
import com.ralrevik.api.clients.ProductClient;
import com.ralrevik.api.clients.ShoppingCartClient;
import com.ralrevik.api.model.AddItemToCart;
import com.ralrevik.api.model.FeaturedImage;
import com.ralrevik.api.model.Product;
import com.ralrevik.api.model.Sku;
import com.ralrevik.events.DidAddItemToShoppingCartEvent;
import com.ralrevik.events.DidFetchProductEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.fragments.FeaturedImageDetailFragment;
import com.ralrevik.util.FontUtil;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseFragmentActivity implements
		OnItemClickListener {
	private static final int MENU_ACCOUNT = Menu.FIRST;
	private static final int MENU_VIEW_CART = 2;

	/**
	 * Shared by both selector dialogs, so at most one is open: each display method first removes
	 * whatever fragment holds this tag, and the didChoose methods find the open dialog by it to
	 * close it.
	 */
	private static final String DIALOG_FRAGMENT_TAG = "dialog";
	private static final String TAG = "ProductDetailActivity";

	/**
	 * Extra key under which callers must put the Product parcelable; onCreate finishes at once
	 * when it is absent.
	 */
	public static final String PRODUCT_KEY = "product";

	/**
	 * Starts as the intent's product, which gives the title, images and id, and is replaced by the
	 * fetched product in onProductResponseEvent; SKUs and sold-out state are read from that
	 * replacement.
	 */
	private Product mProduct;
	private ListView mListView;

	private ProductDetailAdapter mProductDetailAdapter;

	private ProductClient mProductApiClient;
	private ShoppingCartClient mCartClient;

	private ViewPager mFeaturedImagePager;
	private FeaturedImagesPagerAdapter mFeaturedImageAdapter;

	/**
	 * Holds URLs in featuredImages order, so pager page n shows URL n.
	 */
	private List<String> mFeaturedImageUrls = null;
	/**
	 * Index into mProduct.skus; the SKU dialog lists that same list in order, so the clicked row
	 * position is used directly. It stays 0 until a choice is made.
	 */
	private int mCurrentSkuIndex = 0;
	/**
	 * Ranges from 1 to 25, the quantity dialog's rows, and is sent as the cart item's quantity.
	 */
	private int mQuantity = 1;

	private TextView mColorLabel;
	private TextView mQuantityLabel;
	private Button mAddToCart;
	
	private View colorContainer;
	private View quantityContainer;

	private Typeface mBuyBarLabelTypeface;

	private QuirkyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		mApplication = (QuirkyApplication) this.getApplication();

		// Get the product from the intent
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(PRODUCT_KEY)) {
			mProduct = bundle.getParcelable(PRODUCT_KEY);
			getActionBar().setTitle(mProduct.name);
		} else {
			Toast.makeText(getApplicationContext(), "No product to display!",
					Toast.LENGTH_SHORT).show();
			// The return keeps the rest of onCreate from running without a product.
			finish();
			return;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int width = metrics.widthPixels;
		// For a screen 1080 px wide the header gets 0.65 * 1080 = 702 px of height.
		int height = (int) (0.65 * width); // image height is 65% of the width

		mListView = (ListView) findViewById(R.id.product_detail_list_view);
		mListView.setDivider(null);
		// Only the row just after any header reacts; see clickListener.
		mListView.setOnItemClickListener(clickListener);

		mProductApiClient = new ProductClient(getApplicationContext());
		mCartClient = new ShoppingCartClient(getApplicationContext());

		// Create the featured images pager
		mFeaturedImageUrls = new ArrayList<String>();
		// The header and pager exist only when the product has a featuredImages list; otherwise
		// the list has no header and getHeaderViewsCount() is 0.
		if (mProduct.featuredImages != null) {
			for (FeaturedImage image : mProduct.featuredImages) {
				mFeaturedImageUrls.add(image.featuredSix40);
			}

			RelativeLayout header = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.product_detail_header_row, null);
			mFeaturedImagePager = (ViewPager) header.findViewById(R.id.image_pager);
			mFeaturedImageAdapter = new FeaturedImagesPagerAdapter(
					getSupportFragmentManager(), mFeaturedImageUrls.size());
			mFeaturedImagePager.setAdapter(mFeaturedImageAdapter);
			// Keeps two image pages on each side of the current one alive while swiping.
			mFeaturedImagePager.setOffscreenPageLimit(2);
			mFeaturedImagePager.setPageMargin(0);
			// Added before the list has any adapter, which is set only when the fetch returns;
			// older ListView versions require headers to come first. Passing false makes the
			// header unselectable.
			mListView.addHeaderView(header, null, false);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					width, height);
			header.setLayoutParams(lp);

			// Bind the title indicator to the view pager
			CirclePageIndicator titleIndicator = (CirclePageIndicator) header
					.findViewById(R.id.indicator);
			titleIndicator.setViewPager(mFeaturedImagePager);
		}
		
		if (mProduct != null) {
			// Stopped by either onProductResponseEvent or onGenericApiErrorEvent, whichever
			// arrives.
			startProgressSpinner("Loading Product", "Please wait ...");
			fetchProductDetails();
		}
		
		mColorLabel = (TextView) findViewById(R.id.color);
		colorContainer = findViewById(R.id.color_container);
		
		mQuantityLabel = (TextView) findViewById(R.id.quantity);
		quantityContainer = findViewById(R.id.quantity_container);
			
		mAddToCart = (Button) findViewById(R.id.add_to_cart);

		// Set the buy bar header font
		mBuyBarLabelTypeface = FontUtil.getInstance(this).getDemiFont();
		mColorLabel.setTypeface(mBuyBarLabelTypeface);
		mQuantityLabel.setTypeface(mBuyBarLabelTypeface);
		mAddToCart.setTypeface(mBuyBarLabelTypeface);
		
		// The quantity bar is clickable at once, but the colour bar gets its listener only in
		// updateBuyBar after the fetch, and only for a product that is not sold out.
		quantityContainer.setOnClickListener(quantityClickListener);
		mAddToCart.setOnClickListener(addToCartClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces onPrepareOptionsMenu to run again, so the badge shows the current cart count
		// after returning from another screen.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		
		// The cart item uses a custom action view, whose clicks do not reach
		// onOptionsItemSelected, so the listener is set on the view itself.
		final View actionView = menu.findItem(R.id.cart_badge).getActionView();
		
		TextView notifCount = (TextView) actionView.findViewById(R.id.badge_count);
		// Counts entries in cartItemIds, not summed quantities: three ids show "3" even if one
		// item has quantity 5.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called after invalidateOptionsMenu, it only rewrites the badge text on the already
		// inflated view.
		TextView notifCount = (TextView) menu.findItem(R.id.cart_badge)
			.getActionView().findViewById(R.id.badge_count);
		int cartCount = mApplication.getCart().cartItemIds.size();
		
		notifCount.setText(String.valueOf(cartCount));
		return true;
	}

	public void fetchProductDetails() {
		// Returns nothing; the answer arrives later as a DidFetchProductEvent or a
		// GenericApiErrorEvent on the event bus.
		mProductApiClient.get(mProduct.id);
	}

	/**
	 * Receives the fetched product from the event bus, replaces mProduct with it and builds a
	 * fresh detail adapter over it. It then sets the colour and quantity labels for the current
	 * selection.
	 */
	@Subscribe
	public void onProductResponseEvent(DidFetchProductEvent event) {
		stopProgressSpinner();
		mProduct = event.response.data;

		mProductDetailAdapter = new ProductDetailAdapter(getApplicationContext(), mProduct);
		mListView.setAdapter(mProductDetailAdapter);
		mProductDetailAdapter.notifyDataSetChanged();
		updateBuyBar();
		updateBuyBarQuantityLabel();
	}

	/**
	 * Sends nothing when the product has no SKUs; in that case updateBuyBar has already disabled
	 * the button.
	 */
	private void addCurrentProductToCart() {
		if (mProduct != null && mProduct.skus != null && !mProduct.skus.isEmpty()) {
			startProgressSpinner(getString(R.string.adding_to_cart), getString(R.string.please_wait));

			AddItemToCart itemAdd = new AddItemToCart();
			itemAdd.quantity = mQuantity;
			itemAdd.productId = mProduct.id;
			// Uses the SKU chosen in the dialog, or the first one if none was chosen.
			itemAdd.skuId = mProduct.skus.get(mCurrentSkuIndex).id;
			mCartClient.addItem(itemAdd);
		}
	}

	/**
	 * On a successful add the spinner stops and the cart screen opens on top of this one.
	 */
	@Subscribe
	public void onDidAddItemToShoppingCartEvent(
			DidAddItemToShoppingCartEvent event) {
		Log.i(TAG, "onDidAddItemToShoppingCartEvent");

		stopProgressSpinner();

		// Transition to the view shopping cart activity
		Intent shoppingCart = new Intent(getApplicationContext(),
				ShoppingCartViewActivity.class);
		startActivity(shoppingCart);
	}
	
	/**
	 * Any API failure posted while this activity listens, whether from the fetch or the add, stops
	 * the spinner and shows the fail_add_to_cart message.
	 */
	@Subscribe
	public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
		stopProgressSpinner();
		Toast.makeText(this, getString(R.string.fail_add_to_cart), Toast.LENGTH_LONG).show();
	}

	/**
	 * Serves one FeaturedImageDetailFragment per URL; FragmentPagerAdapter calls getItem only for
	 * positions it holds no fragment for, so each page is created once and reused.
	 */
	private class FeaturedImagesPagerAdapter extends FragmentPagerAdapter {
		private final int mSize;

		public FeaturedImagesPagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return FeaturedImageDetailFragment
					.newInstance(mFeaturedImageUrls.get(position));
		}
	}

	/**
	 * Static so the framework can recreate it; the product travels in the arguments bundle, which
	 * survives that recreation, rather than in a constructor.
	 */
	public static class ProductSkuSelectorFragment extends DialogFragment {
		public static final String PRODUCT_KEY = "product";
		private Product mProduct;

		private static final String TAG = "ProductSkuSelectorFragment";

		private ProductSkuAdapter mAdapter;

		private ListView mListView;

		private OnItemClickListener mClickListener;

		static ProductSkuSelectorFragment newInstance(Product product) {
			ProductSkuSelectorFragment f = new ProductSkuSelectorFragment();

			// Supply the product as an argument.
			Bundle args = new Bundle();
			args.putParcelable(PRODUCT_KEY, product);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without the argument a toast is shown and mProduct stays null.
			if (getArguments().containsKey(PRODUCT_KEY)) {
				mProduct = getArguments().getParcelable(PRODUCT_KEY);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.missing_product_to_display),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Set the dialog title.
			getDialog().setTitle(getString(R.string.choose_style));

			// Inflate our view
			View view = inflater.inflate(R.layout.product_sku_selector,
					container, false);

			mListView = (ListView) view.findViewById(R.id.product_sku_list_view);
			// Rows follow mProduct.skus order, which is what lets the activity treat the clicked
			// position as the SKU index.
			mAdapter = new ProductSkuAdapter(getActivity(),
					R.layout.product_sku_selector, mProduct.skus);
			mListView.setAdapter(mAdapter);
			// A dialog restored after a rotation was not handed a listener; its activity is it.
			if (mClickListener == null) mClickListener = (OnItemClickListener) getActivity();
			// Clicks reach the activity's onItemClick, which recognises this list by
			// product_sku_list_view.
			mListView.setOnItemClickListener(mClickListener);

			// returns our view to be shown
			return view;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.mClickListener = listener;
		}
	}

	/**
	 * Lists the fixed quantities 1 to 25 and reports clicks like the SKU dialog does, through
	 * product_quantity_list_view.
	 */
	public static class ProductQuantitySelectorFragment extends DialogFragment {
		public static final String QUANTITY_KEY = "quantity";
		private static final String TAG = "ProductSkuSelectorFragment";

		private OnItemClickListener mClickListener;

		static ProductQuantitySelectorFragment newInstance(int quantity) {
			ProductQuantitySelectorFragment f = new ProductQuantitySelectorFragment();

			// Supply the quantity as an argument.
			Bundle args = new Bundle();
			args.putInt(QUANTITY_KEY, quantity);
			f.setArguments(args);

			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Set the dialog title.
			getDialog().setTitle(getString(R.string.choose_quantity));

			// Quantities 1 to 25
			ArrayList<String> quantities = new ArrayList<String>();
			// Row position is the quantity minus one: position 0 is "1", and position 4 is "5".
			for (int i = 1; i <= 25; i++) {
				quantities.add(String.valueOf(i));
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					inflater.getContext(), android.R.layout.simple_list_item_1,
					quantities);

			View view = inflater.inflate(R.layout.product_quantity_selector,
					container, false);
			ListView listView = (ListView) view
					.findViewById(R.id.product_quantity_list_view);
			listView.setAdapter(adapter);
			// A dialog restored after a rotation was not handed a listener; its activity is it.
			if (mClickListener == null) mClickListener = (OnItemClickListener) getActivity();
			listView.setOnItemClickListener(mClickListener);

			// returns our view to be shown
			return view;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.mClickListener = listener;
		}
	}

	/**
	 * Replaces any open dialog in the same transaction and puts it on the back stack, so Back
	 * dismisses the dialog. show() commits the transaction.
	 */
	private void displaySkuSelector() {
		// Retrieve an instance of the fragment manager which is used to manage
		// the fragments associated with this activity
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		
		// Get the previously added fragment
		Fragment prev = this.getSupportFragmentManager().findFragmentByTag(
				DIALOG_FRAGMENT_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		ProductSkuSelectorFragment fragmentSkuDisplay = ProductSkuSelectorFragment
				.newInstance(mProduct);
		fragmentSkuDisplay.setOnItemClickListener(this);
		fragmentSkuDisplay.show(ft, DIALOG_FRAGMENT_TAG);
	}

	private void displayQuantitySelector() {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = this.getSupportFragmentManager().findFragmentByTag(
				DIALOG_FRAGMENT_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// The current quantity goes into the arguments.
		ProductQuantitySelectorFragment fragmentQuantityDisplay = ProductQuantitySelectorFragment
				.newInstance(mQuantity);
		fragmentQuantityDisplay.setOnItemClickListener(this);
		fragmentQuantityDisplay.show(ft, DIALOG_FRAGMENT_TAG);
	}

	private void displayRatings() {
		Intent productRatings = new Intent(getApplicationContext(),
				ProductDisplayReviewsActivity.class);
		productRatings.putExtra(ProductDisplayReviewsActivity.PRODUCT_KEY, mProduct);
		startActivity(productRatings);
	}

	/**
	 * Closes the dialog in its own committed transaction, then records the clicked position as the
	 * SKU index and rewrites the colour label.
	 */
	protected void didChooseSku(int index) {
		final FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		final Fragment prev = this.getSupportFragmentManager()
				.findFragmentByTag(DIALOG_FRAGMENT_TAG);
		if (prev != null) {
			ft.detach(prev).remove(prev);
		}
		ft.commit();
		mCurrentSkuIndex = index;
		updateBuyBar();
	}

	protected void didChooseQuantity(int quantityIndex) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = this.getSupportFragmentManager().findFragmentByTag(
				DIALOG_FRAGMENT_TAG);
		if (prev != null) {
			ft.detach(prev).remove(prev);
		}
		ft.commit();
		// Turns a row position into a quantity: position 0 gives 1 and position 24 gives 25.
		mQuantity = quantityIndex + 1;
		updateBuyBarQuantityLabel();
	}
	
	private OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	// Positions include the pager header when it was added, in which case position 0 is
        	// the header and the price row, with the ratings, follows it.
        	if (position == mListView.getHeaderViewsCount()) {
        		displayRatings();
        	}
        }
    };
    
    /**
     * Installed on the colour bar only by updateBuyBar for a product with SKUs; the sold-out path
     * removes it.
     */
    private OnClickListener skuClickListenter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			displaySkuSelector();
		}
	};
	
    private OnClickListener quantityClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			displayQuantitySelector();
		}
	};
	
	private OnClickListener addToCartClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addCurrentProductToCart();
		}
	};

	/**
	 * Enables Add to Cart and shows the selected SKU's name for a product with SKUs; otherwise it
	 * switches the bar to its sold-out state.
	 */
	private void updateBuyBar() {
		if (!isProductSoldOut()) {
			this.colorContainer.setOnClickListener(skuClickListenter);
			mAddToCart.setEnabled(true);
			if (mProduct.skus.size() > 0) {
				final Sku sku = mProduct.skus.get(mCurrentSkuIndex);
				if (sku != null) {
					mColorLabel.setText(sku.name);
				}
			}
		} else {
			updateBuyBarForSoldOutProduct();
		}
	}

	/**
	 * Takes the click listeners off both bars and disables the button with the sold_out text, so
	 * neither dialog nor an add request can start.
	 */
	private void updateBuyBarForSoldOutProduct() {
		quantityContainer.setOnClickListener(null);
		this.colorContainer.setOnClickListener(null);
		
		mAddToCart.setText(getString(R.string.sold_out));
		mAddToCart.setEnabled(false);
	}
	
	private boolean isProductSoldOut() {
		// True when skus is null or empty.
		return mProduct.skus == null || (mProduct.skus != null && mProduct.skus.isEmpty());
	}

	private void updateBuyBarQuantityLabel() {
		mQuantityLabel.setText(String.valueOf(mQuantity));	
	}
	
	/** Overriding the onItemClick method to listen for click events */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {		
	    switch(parent.getId()) {
		    case R.id.product_quantity_list_view:
		    	// a dialog fragment triggers this method so detach on choose
		    	didChooseQuantity(position);
		        break;
		    case R.id.product_sku_list_view:
		    	// a dialog fragment triggers this method so detach on choose
		    	didChooseSku(position);
		        break;
		    default:
		        break;
	    }
	}
}
