/*
 * Shared keys and integer codes for the app: keys for intent extras and SharedPreferences, result
 * codes that activities report back, and destination codes passed as goTo and returnTo extras.
 */
package com.ralrevik;

public class Constants { 
	public static final boolean DEBUG = false;
	
	public static final String SKU_NO_THUMB = "/assets/placeholders/no-product-thumb.png";
		
	// Keys for bundles and preferences
	public static final String GO_TO = "goTo";
	public static final String RETURN_TO = "returnTo";
	public static final String FB_ACCESS_TOKEN_KEY = "fb_access_token";
	public static final String USER_TOKEN_KEY = "user_token";
	
	// PrefereceConstants
	public static final String PREFERENCES_NAME = "QuirkyUserPreferences";
	/**
	 * Stored as an int by setPreferredAddressId; when the key is missing, the value reads back as
	 * -1.
	 */
	public static final String PREFERRED_ADDRESS_KEY = "preferredAddressId";
	/**
	 * Holds the whole preferred UserAddress as Gson JSON, stored apart from the int id under the
	 * key above.
	 */
	public static final String PREFERRED_ADDRESS = "preferredAddress";
	
	// Activity Result Codes
	public static final int CREATED_PAYMENT_PROFILE = 1;
	public static final int CHOOSED_PAYMENT_PROFILE = 2;
	public static final int CREATED_ADDRESS = 3;
	public static final int CHOOSED_ADDRESS = 4;
	
	// Destinations for goTo / returnTo
	public static int WANTS_LOGIN = 5;
	public static int CONNECT_WITH_FACEBOOK = 23;
	/**
	 * AccountViewActivity compares a Facebook sign-in event's returnTo with this value to decide
	 * whether to reopen the shopping cart.
	 */
	public static int SHOPPING_CART = 58;
	
	public static final String ADDRESS_ID = "addressId";
	public static final String PAYMENT_ID = "paymentId";
	public static final String CART_ESTIMATE = "cartEstimate";
	public static final String ADDRESS = "address";
	public static final String CART_ITEM_IDS = "cartItemIds";

}
