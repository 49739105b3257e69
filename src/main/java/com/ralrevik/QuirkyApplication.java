/*
 * Process-wide application object that, at startup, copies the version, endpoint and API key
 * strings from resources into static fields and builds one OkHttpClient with a cookie manager and
 * a disk cache. It also owns the in-memory shopping cart. Auth tokens and the preferred address
 * live in one private SharedPreferences file, and the token getters cache the stored value in
 * fields. It registers on the event bus in onCreate, so a login event stores the returned token.
 * Logging out clears the tokens, the stored address, the cart and every cookie.
 */
package com.ralrevik;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.ralrevik.api.model.PaymentProfile;
import com.ralrevik.api.model.ShippingMethod;
import com.ralrevik.api.model.ShoppingCart;
import com.ralrevik.api.model.ShoppingCartItem;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidUserLoginEvent;
import com.ralrevik.util.TextUtil;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

public class QuirkyApplication extends Application {
	private static final String TAG = "QuirkyApplication";
	
	/**
	 * Filled from resources in onCreate; until then the strings are null and the width is 0.
	 */
	public static String APP_VERSION;
	public static String API_ENDPOINT;
	public static String API_KEY;
	public static int    DISPLAY_WIDTH;

	// For Token Storage
	
    private String mCurrentUserToken;
    private String mCurrentFBAccessToken;
    
	/**
	 * Created lazily by getCart and set back to null by resetCart, so code reading the field
	 * directly can see null where getCart would not.
	 */
	public ShoppingCart mCurrentShoppingCart;
	private Gson GSON;
	/**
	 * Set once by configureHttpCache and handed out by getHttpClient; it is null until onCreate
	 * has run.
	 */
	private static OkHttpClient client;
	private CookieManager mCookieManager;
	

    @Override
    public void onCreate() {
        super.onCreate();
		APP_VERSION   = getApplicationContext().getResources().getString(R.string.version_name);
		API_ENDPOINT  = getApplicationContext().getResources().getString(R.string.api_endpoint);
		API_KEY       = getApplicationContext().getResources().getString(R.string.api_key);
		DISPLAY_WIDTH = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Must run before resetCart or logOut, because both use the cookie manager created here.
		configureHttpCache();
		BusProvider.getInstance().register(this);
    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	BusProvider.getInstance().unregister(this);
    }
    
	public ShoppingCart getCart() {
    	// The lock makes lazy creation happen only once when several threads call this at the same
    	// time.
    	synchronized (this) {
    		if (mCurrentShoppingCart == null) {
    			mCurrentShoppingCart = new ShoppingCart();
    		}
    	}		
		return mCurrentShoppingCart;
	}
	
	public void resetCart() {
		Log.i(TAG, "Resetting shopping cart");
		// The next getCart call builds a fresh, empty cart.
		mCurrentShoppingCart = null;
		// Removes every cookie held by the manager installed as the default CookieHandler in
		// configureHttpCache.
		mCookieManager.getCookieStore().removeAll();
		removePreferredAddress();
	}

	private Gson getGSON() {
		if (GSON == null) {
			GSON = new Gson();
		}
		return GSON;
	}
	
	public OkHttpClient getHttpClient() {
		return client;
	}
	
	public String getApiKey() {
		return API_KEY;
	}
		
    private void configureHttpCache() {
		QuirkyApplication.client = new OkHttpClient();
		mCookieManager = new CookieManager();
		mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(mCookieManager);
		try {
			// Any exception while building the cache is logged, and the client then works with no
			// disk cache.
			File cacheDir = new File(Environment.getExternalStorageDirectory(), "quirky-http-cache");
			long cacheSize = 100 * 1024 * 1024; // 100 MiB
			Cache cache = new Cache(cacheDir, cacheSize);
			QuirkyApplication.client.setCache(cache);
		} catch (Exception e) {
			Log.d(TAG, "Error configuring cache!: " + e.getMessage());
		}
    }
    
	public void logOut() {
		removeAllAuthenticationTokens();
		removePreferredAddress();
		resetCart();
	}
	
	public void removeAllAuthenticationTokens() {
		removeUserToken();
		removeFBAccessToken();
	}
	
	// Quirky user token access
	public boolean isUserSignedIn() {
		// Reads the preferences directly, not the cached field, so it reflects the last persist or
		// remove.
		return (getPreferences().getString(Constants.USER_TOKEN_KEY, null) != null);
	}
	
	public String getUserToken() {
		// A cached non-blank token is returned without reading preferences again; otherwise the
		// stored value is loaded, which is null when nothing is stored.
		if (TextUtil.isBlank(mCurrentUserToken)) {
			mCurrentUserToken = getPreferences().getString(Constants.USER_TOKEN_KEY, null);
		}
		return mCurrentUserToken;
	}
	
	public void persistUserToken(String token) {
		mCurrentUserToken = token;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Constants.USER_TOKEN_KEY, token);
		// commit writes synchronously, so isUserSignedIn sees the new token as soon as this
		// returns.
		edit.commit();
	}

	public void removeUserToken() {
		Log.i(TAG, "Removing Quirky Auth token");
		mCurrentUserToken = null;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(Constants.USER_TOKEN_KEY);
		edit.commit();
	}
	
	// Facebook token access for client
	public boolean hasFBAccessToken() {
		return (getPreferences().getString(Constants.FB_ACCESS_TOKEN_KEY, null) != null);
	}
	
	public String getFBAccessToken() {
		if (TextUtil.isBlank(mCurrentFBAccessToken)) {
			mCurrentFBAccessToken = getPreferences().getString(Constants.FB_ACCESS_TOKEN_KEY, null);
		}
		return mCurrentFBAccessToken;
		
	}
	
	public void persistFBAccessToken(String token) {
		mCurrentFBAccessToken = token;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Constants.FB_ACCESS_TOKEN_KEY, token);
		edit.commit();
	}
	
	public void removeFBAccessToken() {
		Log.i(TAG, "Removing FB access token");
		mCurrentFBAccessToken = null;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(Constants.FB_ACCESS_TOKEN_KEY);
		edit.commit();
	}

	public void setPreferredAddressId(int addrId) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(Constants.PREFERRED_ADDRESS_KEY, addrId);
		edit.commit();
	}
	
	public int getPreferredAddressId() {
		return getPreferences().getInt(Constants.PREFERRED_ADDRESS_KEY, -1);		
	}
	
	public UserAddress getPreferredAddress() {
		String gson = getPreferences().getString(Constants.PREFERRED_ADDRESS, null);
		if (gson == null) return null;
		UserAddress address = null;
		try {
			// Any exception, including one from logging a null result, is caught, and the method
			// then returns null.
			address = getGSON().fromJson(gson, UserAddress.class);
			Log.i(TAG, "Retrieved preferred address: " + address.toString());
		} catch (Exception e) {
			Log.i(TAG, "Failed to unmarshal Address");
			address = null;
		}
		return address;	
	}

	public void setPreferredAddress(UserAddress address) {
		// The address must be non-null, since toString runs for logging before anything is stored.
		Log.i(TAG, "Setting preferred address: " + address.toString());
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		String gson = getGSON().toJson(address);
		edit.putString(Constants.PREFERRED_ADDRESS, gson);
		edit.commit();
	}
	
	public void removePreferredAddress() {
		Log.i(TAG, "Removing preferred address");
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(Constants.PREFERRED_ADDRESS);
		edit.commit();
	}
	
	private SharedPreferences getPreferences() {
		// Every token and address method goes through this one private file named by
		// PREFERENCES_NAME.
		return getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	// Subscribers
	@Subscribe
	public void onDidUserLoginEvent(DidUserLoginEvent event) {
		// Delivered here because onCreate registered this object on the bus; the token comes from
		// the response's accessToken.
		persistUserToken(event.response.accessToken);
	}
	
	// Shopping Cart Setters
	
	public void setShoppingCartDiscountCode(String discountCode){
		getCart().discountCode = discountCode;
	}
	
	public void setShoppingCartItemIds(List<ShoppingCartItem> items){
		getCart().setCartItemIds(items);
	}
	
	public void shoppingCartAppliedDiscount(boolean didApply){
		getCart().appliedDiscount = didApply;
	}
	
	public void setShoppingCartAddress(UserAddress address){
		// Saves the address as the preferred one and puts it on the cart, so the choice lasts
		// until removePreferredAddress clears it.
		setPreferredAddress(address);
		getCart().address = address;
	}
	
	public void setShoppingCartShippingMethod(ShippingMethod shipping){
		getCart().shippingMethod = shipping;
	}

	public void setShoppingCartPaymentProfile(PaymentProfile paymentProfile) {
		getCart().paymentProfile = paymentProfile;
	}
	
	
}
