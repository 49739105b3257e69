/*
 * Holds for list screens the same lifecycle code that BaseActivity holds for plain ones, because
 * ListActivity can't share that class. onCreate makes the app icon a back button. onResume puts
 * the screen on the shared bus and warns when offline, and onPause takes it off. Subclasses call
 * super.onCreate before they use actionBar.
 */
package com.ralrevik.activities;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrevik.events.BusProvider;
import com.ralrevik.util.AlertUtil;
import com.ralrevik.util.NetworkUtil;

/**
 * Base for plain list screens: up navigation, a progress spinner, and event-bus registration limited
 * to the resumed period. actionBar is set in onCreate, before the subclass sets its content.
 */
public class BaseListActivity extends ListActivity {
	protected ActionBar actionBar;
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	@Override
	public void onResume(){
		super.onResume();
		// This registration and the unregister in onPause always come in pairs, so the screen gets
		// bus events only while it is in front.
		BusProvider.getInstance().register(this);

		if (! NetworkUtil.isOnline(this)) {
			AlertUtil.notifyUserDeviceIsOffline(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Home finishes the screen; every item, not only home, is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	protected void startProgressSpinner(String title, String msg) {
		mProgressDialog = AlertUtil.createShowProgressSpinner(this, title, msg);
	}

	/**
	 * Setting the field back to null lets a later stop, with no dialog open, do nothing.
	 */
	protected void stopProgressSpinner() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
