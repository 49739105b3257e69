/*
 * Shows the shopping cart as a list with a header row and a subtotal footer, fetching the cart
 * from the server on every resume and again on each row tap. Server results come back as Otto bus
 * events to the @Subscribe methods, which stop the spinner and update the adapter, the subtotal
 * and the application's cart ids. A row tap records an item id and refetches, and the fetch
 * handler then opens a quantity dialog whose row clicks return through this activity's onItemClick
 * to a network update. A long press records an id, asks for confirmation and deletes the item, and
 * the delete event prunes it locally. Checkout goes straight to shipping when signed in, otherwise
 * offers log-in, Facebook, sign-up or guest options.
 */
package com.ralrevik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.ShoppingCartItemAdapter;
import com.ralrevik.adapters.ShoppingCartQuantityAdapter;
import com.ralrevik.api.clients.ShoppingCartClient;
import com.ralrevik.api.model.ShoppingCartItem;
import com.ralrevik.events.DidDeleteItemFromShoppingCartEvent;
import com.ralrevik.events.DidFetchShoppingCartEvent;
import com.ralrevik.events.DidUpdateShoppingCartItemEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.services.ResetShoppingCart;
import com.ralrevik.util.FontUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public class ShoppingCartViewActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
		PopupMenu.OnMenuItemClickListener {
	private static final String TAG = "ShoppingCartViewActivity";
	private static final String DIALOG_FRAGMENT_TAG = "dialog";
	private TextView mProductHeaderLabel;
	private TextView mQuantityHeaderLabel;
	private TextView mTotalPrice;
	private TextView mSubtotalLabel;
	private Button mCheckout;
	private Typeface mHeaderTypeface;
	private Typeface mBoldTypeface;
	private ListView mListView;
	private QuirkyApplication mApplication;
	/**
	 * Id of the tapped row; a positive value makes the next fetch result open the quantity dialog,
	 * and -1 marks it handled.
	 */
	private int mCurrentlyEditingCartItemId = 0;
	/**
	 * Id picked by a long press; the delete handler only acts while it is zero or more and resets
	 * it to -1 afterwards.
	 */
	private int mCurrentPendingCartItemIdForDeletion;
	/**
	 * List handed to the adapter at construction; subtotal, id lookup and local deletion all read
	 * it.
	 */
	private ArrayList<ShoppingCartItem> mCartItems;
	private ShoppingCartItemAdapter mShoppingCartItemsAdapter;
	private ShoppingCartClient mCartClient;
	/**
	 * Re-read on every onResume, so signing in from another screen is seen on return.
	 */
	private boolean mUserSignedIn;
	/**
	 * Set by a successful log-in result and consumed by the next fetch result, which then moves on
	 * to shipping.
	 */
	private boolean mDidLogInAndProceed = false;
	/**
	 * Id of the options menu item added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_RESET_CART = 99;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Cart");

		setContentView(R.layout.shopping_cart_display);

		mApplication = (QuirkyApplication) getApplication();
		mCartClient = new ShoppingCartClient(getApplicationContext());

		mListView = (ListView) findViewById(R.id.list_view);
		mCheckout = (Button) findViewById(R.id.checkout);

		mHeaderTypeface = FontUtil.getInstance(this).getLightFont();
		mBoldTypeface = FontUtil.getInstance(this).getBoldFont();

		mCheckout.setTypeface(mBoldTypeface);

		// Header and footer become list rows, so row positions are shifted by one for the header.
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.shopping_cart_header, null);
		mProductHeaderLabel = (TextView) header.findViewById(R.id.product_header_label);
		mProductHeaderLabel.setTypeface(mHeaderTypeface);

		mQuantityHeaderLabel = (TextView) header.findViewById(R.id.quantity_header_label);
		mQuantityHeaderLabel.setTypeface(mHeaderTypeface);

		LinearLayout footer = (LinearLayout) getLayoutInflater().inflate(R.layout.shopping_cart_footer, null);
		mSubtotalLabel = (TextView) footer.findViewById(R.id.subtotal);
		mSubtotalLabel.setTypeface(mHeaderTypeface);

		mTotalPrice = (TextView) footer.findViewById(R.id.total_price);
		mTotalPrice.setTypeface(mHeaderTypeface);

		// Added before setAdapter; older platform versions require header views to be added before
		// the adapter is set.
		mListView.addHeaderView(header);
		mListView.addFooterView(footer);

		mCartItems = new ArrayList<ShoppingCartItem>();
		mShoppingCartItemsAdapter = new ShoppingCartItemAdapter(getApplicationContext(),
				R.layout.shopping_cart_list_item, mCartItems);
		mListView.setAdapter(mShoppingCartItemsAdapter);
		// Cart rows use these separate listeners, while the activity's own onItemClick serves the
		// quantity dialog's list.
		mListView.setOnItemClickListener(rowClickListener);
		mListView.setOnItemLongClickListener(rowLongClickListener);
	}

	private AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			int index = position - 1; // Index is one less due to mListView.addHeaderView
			// Rejects the header and footer: with 3 items, positions 1 to 3 map to indices 0 to 2,
			// while position 0 gives -1 and the footer at position 4 gives 3.
			if (index >= 0 && index <= mCartItems.size() - 1) {
				mCurrentlyEditingCartItemId = mCartItems.get(index).id;
				// The dialog is not opened here; onDidFetchShoppingCartEvent opens it once fresh
				// data arrives.
				startProgressSpinner(getString(R.string.loading), getString(R.string.please_wait));
				refreshCartContents();
			}
		}
	};

	private AdapterView.OnItemLongClickListener rowLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long viewId) {
			int index = position - 1; // Index is one less due to mListView.addHeaderView
			if (index >= 0 && index <= mCartItems.size() - 1) {
				mCurrentPendingCartItemIdForDeletion = mCartItems.get(index).id;
				displayPromptForItemDeletion();
			}
			// Returning true consumes the long press, so no ordinary click follows it, even on the
			// header or footer.
			return true;
		}

	};

	@Override
	public void onResume() {
		super.onResume();

		mUserSignedIn = ((QuirkyApplication) getApplicationContext()).isUserSignedIn();

		// Every resume refetches, including the return from log-in, which lets the fetch handler
		// act on mDidLogInAndProceed.
		startProgressSpinner(getString(R.string.loading_cart), getString(R.string.please_wait));
		refreshCartContents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_RESET_CART, Menu.NONE, R.string.reset_cart);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_RESET_CART:
			resetCart();
			break;
		}
		// Reports every item as handled, including ones this switch ignores.
		return true;
	}

    // Empty out the cart and take the user back to the MainMenuActivity
    private void resetCart() {
        // The application-side cart is cleared first; the service then removes the currently
        // listed item ids on the server.
        mApplication.resetCart();
        if (mCartItems != null) {
            Intent resetCartService = new Intent(this, ResetShoppingCart.class);
            ArrayList<Integer> itemIds = new ArrayList<Integer>();
            for (ShoppingCartItem item: mCartItems) {
                itemIds.add(item.id);
            }
            resetCartService.putIntegerArrayListExtra(Constants.CART_ITEM_IDS, itemIds);
            startService(resetCartService);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.cart_has_been_reset), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
        startActivity(intent);
        // Finishing keeps the emptied cart screen out of the back stack.
        finish();
    }


	private void refreshCartContents() {
		mCartClient.fetch();
	}

	@Subscribe
	public void onDidFetchShoppingCartEvent(DidFetchShoppingCartEvent event) {
		stopProgressSpinner();

		Log.i(TAG, "onDidFetchShoppingCartEvent");

		// The application keeps its own copy of the cart ids, which the delete handler later
		// prunes.
		mApplication.setShoppingCartItemIds(event.response.data);

		mShoppingCartItemsAdapter.setItems(event.response.data);
		mShoppingCartItemsAdapter.notifyDataSetChanged();

		updateSubtotal();

		// A row tap only sets this id and refetches; the quantity dialog opens here, after fresh
		// cart data arrives, and once only. Values of 0 or -1 mean no item is being edited.
		if (mCurrentlyEditingCartItemId > 0) {
			displayQuantitySelector();
			mCurrentlyEditingCartItemId = -1;
		}

		// Only set after a successful log-in result, so signed-in users continue to shipping
		// without tapping checkout again.
		if (mDidLogInAndProceed) {
			mDidLogInAndProceed = false;
			launchShippingOverviewActivity();
		}

	}

	@Subscribe
	public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
		// Any generic API error, including from an update or a delete, shows the fetch-failure
		// message and closes the screen.
		stopProgressSpinner();
		Toast.makeText(this, getString(R.string.fail_get_cart), Toast.LENGTH_LONG).show();
		finish();
	}

	@Subscribe
	public void onDidUpdateShoppingCartItemEvent(DidUpdateShoppingCartItemEvent event) {
		Log.i(TAG, "onDidUpdateShoppingCartItemEvent");
		// No refetch here; didChooseQuantity has already applied the new quantity locally.
		mCurrentlyEditingCartItemId = -1;
	}

	@Subscribe
	public void onDidDeleteItemFromShoppingCartEvent(DidDeleteItemFromShoppingCartEvent event) {
		Log.i(TAG, "onDidDeleteItemFromShoppingCartEvent");
		stopProgressSpinner();

		// Removes every entry with the pending id from both the shown list and the application's
		// id list.
		if (mCurrentPendingCartItemIdForDeletion >= 0) {
			Iterator<ShoppingCartItem> iterator = mCartItems.iterator();
			while (iterator.hasNext()) {
				ShoppingCartItem item = iterator.next();
				if (item.id == mCurrentPendingCartItemIdForDeletion) {
					iterator.remove();
				}
			}

			Iterator<Integer> appCartIterator = mApplication.getCart().cartItemIds.iterator();
			while (appCartIterator.hasNext()) {
				Integer id = appCartIterator.next();
				// The Integer is unboxed here, so values are compared rather than object
				// references.
				if (id == mCurrentPendingCartItemIdForDeletion) {
					appCartIterator.remove();
				}
			}

			mShoppingCartItemsAdapter.notifyDataSetChanged();
			updateSubtotal();
			// Resetting to -1 makes a repeated delete event remove nothing and stops
			// removeCurrentCartItem from sending again.
			mCurrentPendingCartItemIdForDeletion = -1;
		}

	}

	private void updateSubtotal() {
		// Prices are in integer cents, so the sum stays exact until the single division below.
		int runningTotal = 0;
		for (ShoppingCartItem item : mCartItems) {
			runningTotal += item.unitPriceCents * item.quantity;
		}
		// Shown in dollars and cents: 1999 cents times 2 is 3998, shown as "$39.98".
		String price = String.format("$%.2f", runningTotal / 100.0);
		mTotalPrice.setText(price);
	}

	/**
	 * Uses the sign-in state from the last onResume; signed-out users get a popup whose choices
	 * land in onMenuItemClick.
	 */
	public void checkoutButtonClick(View view) {
		if (mUserSignedIn) {
			Log.i(TAG, "User is signed in");
			launchShippingOverviewActivity();
		} else {
			Log.i(TAG, "User is not signed in");
			PopupMenu popup = new PopupMenu(this, view);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.shopping_cart_checkout_action_sheet, popup.getMenu());
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.log_in: {
			launchLogInActivity();
			break;
		}

		// Facebook and sign-up are started without a result, so only the log-in path can set
		// mDidLogInAndProceed.
		case R.id.connect_with_facebook: {
			launchConnectWithFacebookActivity();
			break;
		}
		
		case R.id.sign_up : {
			launchRegisterUserActivity();
			break;
		}

		case R.id.continue_as_guest: // Shipping
			// The guest flag is stored on the shared cart before shipping opens.
			mApplication.getCart().isGuest = true;
			launchShippingOverviewActivity();
			break;

		default:
			break;
		}
		return true;
	}

	private void launchConnectWithFacebookActivity() {
		Intent intent = new Intent(getApplicationContext(), AccountViewActivity.class);
		intent.putExtra(Constants.RETURN_TO, Constants.SHOPPING_CART);
		intent.putExtra(Constants.GO_TO, Constants.CONNECT_WITH_FACEBOOK);
		startActivity(intent);
	}

	private void launchLogInActivity() {
		Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
		startActivityForResult(intent, Constants.WANTS_LOGIN);
	}
	
	private void launchRegisterUserActivity() {
		Intent intent = new Intent(getApplicationContext(), RegisterUserActivity.class);
		intent.putExtra(Constants.RETURN_TO, Constants.SHOPPING_CART);
		startActivity(intent);
	}

	private void launchShippingOverviewActivity() {
		Intent intent = new Intent(getApplicationContext(), ShoppingCartShippingOverviewActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// Runs before onResume, so the flag is already set when the resume fetch result arrives.
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.WANTS_LOGIN) {
			mDidLogInAndProceed = true;
		}
	}

	private void displayQuantitySelector() {
		// Looked up by id rather than row position, so the right row is found in the refreshed
		// list; if the item is gone, no dialog opens.
		int index = indexOfCartItemId(mCurrentlyEditingCartItemId);
		if (index >= 0) {
			int quantity = mCartItems.get(index).quantity;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// Create and show the dialog.
			Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
			// Removing an earlier dialog with the same tag keeps at most one quantity selector
			// showing.
			if (prev != null) {
				ft.remove(prev);
			}

			ProductQuantitySelectorFragment newFragment = ProductQuantitySelectorFragment
					.newInstance(quantity, mCartItems.get(index).id);
			// The activity receives the dialog's row clicks in onItemClick.
			newFragment.setOnItemClickListener(this);
			newFragment.show(ft, DIALOG_FRAGMENT_TAG);
		}
	}

	// Returns the index into mCartItems that contains an entry matching the
	// cartItemId passed in,
	// or -1 if cartItemId isn't found in mCartItems.
	private int indexOfCartItemId(int cartItemId) {
		for (int i = 0; i < mCartItems.size(); i++) {
			if (mCartItems.get(i).id == cartItemId) {
				return i;
			}
		}
		return -1;
	}

	protected void didChooseQuantity(int itemId, int selectedQuantity) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
		if (prev != null) {
			// Dismisses the selector by removing its fragment in a committed transaction.
			ft.detach(prev).remove(prev);
		}
		ft.commit();

		int indexOfItemId = indexOfCartItemId(itemId);
		if (indexOfItemId >= 0) {
			int currentQuantity = mCartItems.get(indexOfItemId).quantity;
			// An unchanged quantity sends nothing to the server.
			if (currentQuantity != selectedQuantity) {
				Log.i(TAG,
						String.format("Updating Quantity: old=%d, new=%d", currentQuantity, selectedQuantity));
				// The quantity and total are updated locally first, so the screen changes before
				// the server replies.
				mCartItems.get(indexOfItemId).quantity = selectedQuantity;
				mShoppingCartItemsAdapter.notifyDataSetChanged();
				updateSubtotal();
				updateQuantityOnNetwork(indexOfItemId);
			} else {
				Log.i(TAG, "No change in quantity -- nothing to do.");
			}
		}
	}

	private void updateQuantityOnNetwork(int index) {
		int cartItemId = mCartItems.get(index).id;
		int quantity = mCartItems.get(index).quantity;

		// Update cart item quantity with the new value.
		mCartClient.updateItemQuantity(cartItemId, quantity);
	}

	public static class ProductQuantitySelectorFragment extends DialogFragment {
		private static final String TAG = "ProductSkuSelectorFragment";
		public static final String QUANTITY_KEY = "quantity";
		public static final String CART_ITEM_ID_KEY = "cartItemId";
		/**
		 * Read from the arguments bundle in onCreate rather than passed directly, so it survives
		 * fragment recreation.
		 */
		private int mCurrentCartItemId;
		private AdapterView.OnItemClickListener mClickListener;

		/**
		 * Create a new instance of ProductQuantitySelectorFragment, providing
		 * the current quantity and the id of the cart item
		 */
		static ProductQuantitySelectorFragment newInstance(int quantity, int cartItemId) {
			ProductQuantitySelectorFragment f = new ProductQuantitySelectorFragment();

			// Supply quantity input as an argument.
			Bundle args = new Bundle();
			args.putInt(QUANTITY_KEY, quantity);
			args.putInt(CART_ITEM_ID_KEY, cartItemId);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mCurrentCartItemId = getArguments().getInt(CART_ITEM_ID_KEY);
			Log.i(TAG, "Show quantity selector for Item ID = " + mCurrentCartItemId);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			getDialog().setTitle(getString(R.string.choose_quantity));

			// The adapter is given the cart item id so each row's ViewHolder can carry it back to
			// the click handler.
			ShoppingCartQuantityAdapter adapter = new ShoppingCartQuantityAdapter(getActivity()
					.getApplicationContext(), mCurrentCartItemId, 1, 26);

			View view = inflater.inflate(R.layout.product_quantity_selector, container, false);

			ListView listView = (ListView) view.findViewById(R.id.product_quantity_list_view);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(mClickListener);

			return view;
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			mClickListener = listener;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// Only clicks from the quantity dialog's list are handled; other sources fall through.
		switch (adapterView.getId()) {

		case R.id.product_quantity_list_view: {
			ShoppingCartQuantityAdapter.ViewHolder viewHolder = (ShoppingCartQuantityAdapter.ViewHolder) view
					.getTag();
			// Dialog rows start at quantity 1, so position 0 means 1 and tapping the fourth row
			// picks 4.
			didChooseQuantity(viewHolder.cartItemId, index + 1);
			break;
		}
		}
	}

	private void displayPromptForItemDeletion() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.confirm_deletion));
		alert.setMessage(getString(R.string.remove_from_cart));

		alert.setPositiveButton(R.string.alert_dialog_remove_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling leaves the pending id set until the next long press overwrites it.
				removeCurrentCartItem();
			}
		});

		alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.i(TAG, "User cancelled cart item removal");
			}
		});

		alert.create().show();
	}

	private void removeCurrentCartItem() {
		if (mCurrentPendingCartItemIdForDeletion >= 0) {
			// The spinner is stopped by the delete event handler or by the generic error handler.
			startProgressSpinner(getString(R.string.removing_item), getString(R.string.please_wait));
			mCartClient.deleteItemFromCart(mCurrentPendingCartItemIdForDeletion);
		}
	}

}
