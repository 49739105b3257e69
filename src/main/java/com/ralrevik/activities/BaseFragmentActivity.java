/*
 * Base for activities that host fragments. It sets up the action bar with an up arrow, registers
 * with the event bus only while resumed, and warns when the device is offline. It also gives
 * subclasses shared menu handling, launch helpers and a progress dialog.
 */
package com.ralrevik.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.ralrevik.R;
import com.ralrevik.events.BusProvider;
import com.ralrevik.util.AlertUtil;
import com.ralrevik.util.NetworkUtil;

public class BaseFragmentActivity extends FragmentActivity {
	protected ActionBar actionBar;
	protected ProgressDialog mProgressDialog;

	@Override
	public void onResume(){
		super.onResume();
		
		// Registering in onResume and unregistering in onPause means subscriber methods in
		// subclasses get events only while the activity is in the foreground.
		BusProvider.getInstance().register(this);
		
		if (! NetworkUtil.isOnline(this)) {
			AlertUtil.notifyUserDeviceIsOffline(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_host);
		
		actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up just finishes this activity rather than starting a parent screen.
				finish();
				break;
			case R.id.profile:
				launchAccountViewActivity();
				break;

            default:
                break;
		}
		
		return true;
	}
	
	protected void launchAccountViewActivity() {
		Intent intent = new Intent(getApplicationContext(), AccountViewActivity.class);
		startActivity(intent);
	}
	
	protected void launchViewShoppingCartActivity() {
		Intent intent = new Intent(getApplicationContext(), ShoppingCartViewActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}
	
	protected void startProgressSpinner(String title, String msg) {
		mProgressDialog = AlertUtil.createShowProgressSpinner(this, title, msg);
	}
	
	protected void stopProgressSpinner() {
		// With no spinner showing, this does nothing; clearing the field makes a second call do
		// nothing as well.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
