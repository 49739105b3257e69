/*
 * Account screen that puts either a profile fragment or a sign-in prompt into one container,
 * depending on whether a user token is stored. The goTo and returnTo codes read from the launching
 * intent are passed on to the prompt. Bus events switch between the two views: a finished Facebook
 * sign-in shows the profile or goes back to the cart, and a log-out event brings the prompt back.
 */
package com.ralrevik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.events.DidCompleteFacebookSignInEvent;
import com.ralrevik.events.DidLogOutUserEvent;
import com.ralrevik.fragments.SignInPromptFragment;
import com.ralrevik.fragments.UserProfileFragment;
import com.squareup.otto.Subscribe;

public class AccountViewActivity extends BaseFragmentActivity {

	// LOGCAT TAG REFERENCE 
	private static final String TAG = "AccountViewActivity";	
	private static final String FRAGMENT_PROFILE_TAG = "profile";	
	private static final String FRAGMENT_PROMPT_TAG = "prompt";

	SignInPromptFragment mSignInPromptFragment;
	private UserProfileFragment mUserProfileFragment;

	/**
	 * -1 means the extra was absent; both values pass unchanged to
	 * SignInPromptFragment.newInstance.
	 */
	private int mGoTo = -1;
	private int mReturnTo = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_view);
		getActionBar().setTitle(getString(R.string.account));
        Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(Constants.GO_TO)) {
				mGoTo = bundle.getInt(Constants.GO_TO);
			}
			if (bundle.containsKey(Constants.RETURN_TO)) {
				mReturnTo = bundle.getInt(Constants.RETURN_TO);
			}
		}
		boolean isSignedIn = ((QuirkyApplication)getApplicationContext()).isUserSignedIn(); 
		// The choice rests only on whether a user token is stored in preferences.
		if (isSignedIn) {
			showMeFragment();
		} else {
			showSignInPromptFragment();
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
		switch (menuItem.getItemId()) {
			case R.id.log_out:
				// The profile fragment exists only from showMeFragment until the sign-in prompt
				// replaces it. Outside that, the log-out item does nothing.
				if (mUserProfileFragment != null) {
					mUserProfileFragment.performLogout();					
				}
				break;
		}
		return true;
	}
	
	@Subscribe
	public void onDidCompleteFacebookSignInEvent(DidCompleteFacebookSignInEvent event) {
		// CLEAR_TOP brings forward a cart activity already in the task and closes the activities
		// above it, rather than stacking a second copy.
		if (event.returnTo == Constants.SHOPPING_CART) {
			Intent intent = new Intent(this, ShoppingCartViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showMeFragment();
		}
	}
	
	@Subscribe
	public void onDidLogOutUserEvent(DidLogOutUserEvent event) {
		showSignInPromptFragment();
	}
	
	private void showMeFragment() {
		// Reuses a fragment already registered under the tag, as after recreation, before building
		// a new one.
		mUserProfileFragment= (UserProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROFILE_TAG);
		if (mUserProfileFragment== null) {
			mUserProfileFragment= new UserProfileFragment();
		}
		Log.i(TAG, "Showing UserProfileFragment");
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mUserProfileFragment, FRAGMENT_PROFILE_TAG).commit();		
	}
	
	private void showSignInPromptFragment() {
		Log.i(TAG,String.format("Showing SignInPromptFragment: mGoTo=%d, mReturnTo=%d", mGoTo, mReturnTo));	
		mSignInPromptFragment = (SignInPromptFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROMPT_TAG);
		if (mSignInPromptFragment == null) {
			// newInstance runs only when no prompt is found, so a reused prompt keeps the codes it
			// was first created with.
			mSignInPromptFragment = SignInPromptFragment.newInstance(mGoTo, mReturnTo);  
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mSignInPromptFragment, FRAGMENT_PROMPT_TAG).commit();	
		mUserProfileFragment = null;
	}

}
