/*
 * Lets the user settle a shipping address and shipping method for the application's cart before
 * moving on to payment. Loading runs as a chain of bus events started on each resume: first the
 * address fetch, then the cart fetch, then a shipping method fetch for the chosen address and the
 * cart's item ids. Each step stores its result in a field that the next step reads. The chosen
 * address and method are written into the application's cart as they are settled. List taps open
 * the address chooser or change the selected method, and the options menu opens the add address
 * screen.
 */
package com.ralrevik.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.ShippingOverviewAdapter;
import com.ralrevik.api.clients.ShippingMethodsClient;
import com.ralrevik.api.clients.ShoppingCartClient;
import com.ralrevik.api.clients.UserAddressesClient;
import com.ralrevik.api.model.ShippingMethod;
import com.ralrevik.api.model.ShoppingCartItem;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.events.DidFetchShippingMethodsEvent;
import com.ralrevik.events.DidFetchShoppingCartEvent;
import com.ralrevik.events.DidFetchUserAddressesEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.FontUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartShippingOverviewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "ShoppingCartShippingOverviewActivity";
	
	private QuirkyApplication mApplication;
	
	private Typeface mButtonTypeface;

	private ListView mListView;
	
	private ShippingOverviewAdapter mAdapter;

	private ShippingMethodsClient mShippingClient;
	private UserAddressesClient mAddressClient;
	private ShoppingCartClient mCartClient;

	private Button mPaymentInfo;
	
	private int mSelectedAddressId = 0;

	private boolean mIsFetchingShippingMethods = false;
	
	/**
	 * Results of the three fetches, each null until its event arrives; fetchShippingMethods needs
	 * both the cart items and the selected address to be set.
	 */
	private List<UserAddress> mUserAddresses;
	private List<ShoppingCartItem> mCartItems;
	private List<ShippingMethod> mShippingMethods;
	
	/**
	 * Kept across resumes; when the cart already holds a shipping method, its id replaces this
	 * value in the methods handler.
	 */
	private int mSelectedShippingMethodId;
	/**
	 * Reset to the application's preferred address on each resume; if that is null, the first
	 * fetched address is used.
	 */
	private UserAddress mSelectedAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shopping_cart_shipping_overview);

		this.setTitle(getString(R.string.shipping));

		this.mApplication = (QuirkyApplication) this.getApplication();

		// Results from these clients arrive as bus events at the @Subscribe handlers below.
		this.mAddressClient = new UserAddressesClient(this.getApplicationContext());
		this.mShippingClient = new ShippingMethodsClient(this.getApplicationContext());
		this.mCartClient = new ShoppingCartClient(this.getApplicationContext());
		
		this.mButtonTypeface = FontUtil.getInstance(this).getBoldFont();
		this.mPaymentInfo = (Button) findViewById(R.id.payment_info);
		this.mPaymentInfo.setTypeface(this.mButtonTypeface);

		this.mListView = (ListView) this.findViewById(R.id.list_view);
		this.mListView.setOnItemClickListener(this);

		// The adapter is created here but is only attached to the list once addresses have
		// arrived.
		this.mAdapter = new ShippingOverviewAdapter(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Starts the load chain; the spinner stays up until shipping methods arrive, no addresses
		// are found, or a generic error event comes in.
		this.mSelectedAddress = this.mApplication.getPreferredAddress();
		this.startProgressSpinner(getString(R.string.loading), getString(R.string.please_wait));
		this.refreshAddresses();
	}
	
	private void refreshAddresses() {
		mAddressClient.fetch();
	}

	private void refreshCart() {
		mCartClient.fetch();
	}

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.shipping_methods_overview_action_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, handled or not, after the base class has seen it first.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.action_add_address:
				this.launchAddAddressActivity();
				break;
			default:
				break;
		}

		return true;
	}
	
	// Events

	@Subscribe
	public void onDidFetchShoppingCartEvent(DidFetchShoppingCartEvent event) {
		// Second link of the chain: it stores the cart items and asks for shipping methods, which
		// also need the address from the step before.
		this.mCartItems = event.response.data;
		this.fetchShippingMethods();
	}
	
	@Subscribe
	public void onDidFetchUserAddressesEvent(DidFetchUserAddressesEvent event) {
		Log.i(TAG, "onDidFetchUserAddressesEvent");
		
		this.mUserAddresses = event.response.data;
		
		// With no addresses the chain stops here: the prompt is shown, the spinner is closed, and
		// no cart or shipping method fetch happens.
		if (!this.mUserAddresses.isEmpty()) {
			TextView pleaseAddAddress = (TextView) findViewById(R.id.pleas_add_address);
			pleaseAddAddress.setVisibility(View.GONE);
			
			// Falls back to the first address in the list when no preferred address was found on
			// resume.
			if (this.mSelectedAddress == null) {
				this.mSelectedAddress = this.mUserAddresses.get(0);
			}
			
			// The address goes into the application's cart before the chain moves on to the cart
			// fetch.
			this.mApplication.setShoppingCartAddress(this.mSelectedAddress);
			
			Log.i(TAG, "Cart updated (address): " + mApplication.getCart().toString());
			
			this.mAdapter.setAddress(this.mSelectedAddress);

			// We are ready to load data in the list
			this.mListView.setAdapter(mAdapter);
			
			this.mAdapter.notifyDataSetChanged();
			
			// Next link of the chain; its result arrives at onDidFetchShoppingCartEvent.
			this.refreshCart();
		} else {
			TextView pleaseAddAddress = (TextView) findViewById(R.id.pleas_add_address);
			pleaseAddAddress.setVisibility(View.VISIBLE);
			this.stopProgressSpinner();
		}
	}
	
	@Subscribe
	public void onDidFetchShippingMethodsEvent(DidFetchShippingMethodsEvent event) {
		Log.i(TAG, "onDidFetchShippingMethodsEvent");
		this.stopProgressSpinner();
		
		this.mShippingMethods = event.response.data;
		
		this.mIsFetchingShippingMethods = false;
		this.mAdapter.setShippingMethods(event.response.data);

		ShippingMethod selectedMethod = null;

		// A shipping method stored with the cart takes precedence over
		// the local selected shipping method id.
		if (this.mApplication.getCart().shippingMethod != null) {
			this.mSelectedShippingMethodId = this.mApplication.getCart().shippingMethod.id;
		}

		// With an id above zero, the method with that id is searched for; with no id, the first
		// method is taken. For example, id 4 against methods 2, 4, 6 picks 4, while id 4 against
		// 2, 6 selects nothing and leaves the adapter's selection unchanged. An empty list selects
		// nothing.
		if (!this.mShippingMethods.isEmpty()) {
			if (this.mSelectedShippingMethodId > 0) {
				for (ShippingMethod method : event.response.data) {
					if (this.mSelectedShippingMethodId == method.id) {
						selectedMethod = method;
						break;
					}
				}
			} else {
				selectedMethod = this.mShippingMethods.get(0);
			}
		}

		// Records the choice in the cart and marks the matching row in the adapter.
		if (selectedMethod != null) {
			shippingMethodSelected(selectedMethod);
			this.mAdapter.setSelectedShippingMethodId(selectedMethod.id);
		}

		this.mAdapter.notifyDataSetChanged();
	}
	
	@Subscribe
	public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
		Log.i(TAG, "onGenericApiErrorEvent");
		this.stopProgressSpinner();
		Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
	}

	public boolean isReadyToFetchShippingMethods() {
		// True only when both the cart items and the selected address are present; if either is
		// missing, no request is sent.
		final boolean result = this.mCartItems != null && this.mSelectedAddress != null;

		Log.i(TAG, "isReadyToFetchShippingMethods: " + result);

		Log.i(TAG, String.format("isReadyToFetchShippingMethods: mCartItems=%s", this.mCartItems  != null ? "yes" : "no"));
		Log.i(TAG, String.format("isReadyToFetchShippingMethods: mSelectedAddress=%s", String.valueOf(this.mSelectedAddress)));
		return result;
	}

	public void fetchShippingMethods() {
		Log.i(TAG, "fetchShippingMethods");

		if (isReadyToFetchShippingMethods()) {

			if (this.mSelectedAddress != null) {
				// Sends the item ids in cart order with the selected address id; for example,
				// items with ids 7 and 9 give [7, 9].
				final List<Integer> cartItemIds = new ArrayList<Integer>();
				for (ShoppingCartItem item : this.mCartItems) {
					cartItemIds.add(item.id);
				}
				
				this.mShippingClient.fetch(this.mSelectedAddress.id, cartItemIds);
			} else {
				Log.i(TAG, "Error: cannot fetch shipping methods - mSelectedAddressId is not available");
			}
		}
	}
	
	/**
	 * Opens the payment info screen; the view argument is not used.
	 */
	public void paymentInfoButtonClick(View view) {
		Intent i = new Intent(getApplicationContext(), ShoppingCartPaymentInfoActivity.class);
		this.startActivity(i);
	}

	// Activity util

	private void launchAddressChooserActivity() {
		Intent i = new Intent(this.getApplicationContext(), ShippingUserAddressChooserActivity.class);
		// Sends the current address as an extra; the result comes back to onActivityResult under
		// the CHOOSED_ADDRESS request code.
		i.putExtra(Constants.ADDRESS, this.mSelectedAddress);
		// Both screens return the address under the "address" extra.
		this.startActivityForResult(i, Constants.CHOOSED_ADDRESS);
	}

	private void launchAddAddressActivity() {
		// Closes any running spinner first, because the add address screen takes the foreground
		// even if the load chain has not finished.
		this.stopProgressSpinner();
		Intent i = new Intent(this.getApplicationContext(), ShippingAddAddressActivity.class);
		this.startActivityForResult(i, Constants.CREATED_ADDRESS);
	}	

	// Activity Callbacks

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");

		// Only OK results change anything: both request codes store the returned address in
		// mSelectedAddress, and any other result just logs its code.
		if (resultCode == RESULT_OK) {
			if (requestCode == Constants.CHOOSED_ADDRESS) {
				this.mSelectedAddress = data.getParcelableExtra(Constants.ADDRESS);

				Log.i(TAG, "CHOSE address: " + this.mSelectedAddress);
			}

			if (requestCode == Constants.CREATED_ADDRESS) {
				this.mSelectedAddress = data.getParcelableExtra(Constants.ADDRESS);

				Log.i(TAG, "CREATED address: " + this.mSelectedAddress.toString());
			}
		} else {
			Log.i(TAG, String.format("resultCode NOT OK = %d", resultCode));
		}
	}

	// OnItemClickListener

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
		// Shipping methods start at row 3. For example, position 3 maps to mShippingMethods index 0,
		// and position 5 to index 2.
		if (position == ShippingOverviewAdapter.ADDRESS_ROW) {
			// The address row opens the chooser instead of changing the shipping method.
			this.launchAddressChooserActivity();
		}
		
		if (this.mAdapter.isNoticeRow(position)) { }
		
		// Method taps are ignored until methods have arrived, because each such row maps to an
		// index in mShippingMethods.
		if (this.mShippingMethods != null) {
			if (this.mAdapter.isShippingMethodRow(position)) {
				final int firstShippingMethodRow = 3;
				final int lastShippingMethodRow =  firstShippingMethodRow + this.mShippingMethods.size();

				if (position >= firstShippingMethodRow && position <= lastShippingMethodRow) {
					final ShippingMethod method = this.mShippingMethods.get(position - firstShippingMethodRow);
					// Updates the local id and the cart, then moves the adapter's selected mark
					// and redraws the list.
					this.shippingMethodSelected(method);
					this.mAdapter.setSelectedShippingMethodId(method.id);
					this.mAdapter.notifyDataSetChanged();
				}
			}
		}

	}
	
	private void shippingMethodSelected(ShippingMethod method) {
		// Stores a method choice in both places that read it: the local id that the methods
		// handler reuses, and the application's cart.
		this.mSelectedShippingMethodId = method.id;
		this.mApplication.setShoppingCartShippingMethod(method);

		Log.i(TAG, "Cart updated (shipping): " + this.mApplication.getCart().toString());
	}
}
