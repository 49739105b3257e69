package com.ralrevik.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.clients.ShoppingCartClient;

import java.util.List;

/**
 * Deletes the cart items whose ids are passed in the "cartItemIds" extra.
 * Runs as an IntentService so the blocking server calls happen off the main
 * thread.
 */
public class ResetShoppingCart extends IntentService {
	private static final String TAG = "ResetShoppingCart";
	private ShoppingCartClient mCartClient;
	private QuirkyApplication mApplication;

	// Used to name the worker thread.
	public ResetShoppingCart() {
		super("ResetShoppingCart");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent");

		int count = 0;

		mApplication = (QuirkyApplication) getApplication();
		mCartClient = new ShoppingCartClient(mApplication);

		// With no extras or no "cartItemIds" key, nothing is deleted and the logged count is 0.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey(Constants.CART_ITEM_IDS)) {
				List<Integer> ids = bundle
						.getIntegerArrayList(Constants.CART_ITEM_IDS);
				// Each id is unboxed, so a null entry in the list throws NullPointerException.
				for (int itemId : ids) {
					mCartClient.deleteItemFromCartBlocking(itemId);
					// Counts calls made, not deletions the server confirmed.
					count++;
				}
			}
		}

		Log.i(TAG, String.format("** Deleted %d cart items", count));
	}
}
