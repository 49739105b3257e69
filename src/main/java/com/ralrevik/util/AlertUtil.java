package com.ralrevik.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ralrevik.R;

public class AlertUtil {

	public static void notifyUserDeviceIsOffline(Context context) {
		Toast.makeText(context, R.string.device_offline, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a spinner that the user can't cancel; the caller dismisses the returned dialog.
	 */
	public static ProgressDialog createShowProgressSpinner(Context context, String title, String msg) {
		return ProgressDialog.show(context, title, msg, true, false);
	}
}
