/*
 * Email and password log-in screen that also offers a password-reset dialog. Tapping log in hides
 * the keyboard, checks that both fields are non-empty and asks UserSessionClient to log in. The
 * result arrives later as a bus event: on failure the button label is restored; on success the
 * activity returns RESULT_OK to a caller that started it for a result, or else opens the account
 * screen. The reset dialog sends the typed email through UserProfileClient, and a reset-submitted
 * event closes the whole activity.
 */
package com.ralrevik.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.R;
import com.ralrevik.api.clients.UserProfileClient;
import com.ralrevik.api.clients.UserSessionClient;
import com.ralrevik.events.DidFailUserLogInEvent;
import com.ralrevik.events.DidSubmitResetPasswordEvent;
import com.ralrevik.events.DidUserLoginEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.FontUtil;
import com.squareup.otto.Subscribe;

public class LogInActivity extends BaseActivity {
	
	// LOGCAT TAG REFERENCE
	private static final String TAG = "LogInActivity";

	private EditText                             mEmail;
	private EditText                             mPassword;	
	private Button                               mLogInButton;
	private TextView                             mEmailLabel;
	private TextView                             mPasswordLabel;
	private TextView                             mForgotPassword;
	/**
	 * Holds the most recent reset dialog so onPause can dismiss it; it stays null until the dialog
	 * is first shown.
	 */
	private AlertDialog                          mForgotPasswordDialog;
	private UserProfileClient                    mProfileClient;
	private UserSessionClient                    mSessionClient;

	@Override
	protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setTitle("Log In");
        mProfileClient = new UserProfileClient(getApplicationContext()); 
        mSessionClient = new UserSessionClient(getApplicationContext());
		setContentView(R.layout.sign_in);
		mEmail          = (EditText) findViewById(R.id.email);
		mEmailLabel     = (TextView) findViewById(R.id.email_label);
		mPassword       = (EditText) findViewById(R.id.password);
		mPasswordLabel  = (TextView) findViewById(R.id.password_label);
		mLogInButton    = (Button)   findViewById(R.id.log_in);
		mForgotPassword = (TextView)   findViewById(R.id.forgot_password);
		mLogInButton.setOnClickListener(mLogInButtonClickListener);
		mForgotPassword.setOnClickListener(mForgotPasswordClickListener);
		Typeface bookTypeface = FontUtil.getInstance(this).getBookFont();
		Typeface boldTypeface = FontUtil.getInstance(this).getBoldFont();
		mEmail.setTypeface(bookTypeface);
		mEmailLabel.setTypeface(bookTypeface);
		mPasswordLabel.setTypeface(bookTypeface);
		mPassword.setTypeface(bookTypeface);
		mLogInButton.setTypeface(boldTypeface);
		mForgotPassword.setTypeface(boldTypeface);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed whenever the activity pauses, so coming back to the screen shows
		// no reset dialog.
		if (mForgotPasswordDialog != null) {
			mForgotPasswordDialog.dismiss();
		}
	}
	
	View.OnClickListener mLogInButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
				InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard from either field before the request starts.
				imm.hideSoftInputFromWindow(mEmail.getWindowToken(),0);
				imm.hideSoftInputFromWindow(mPassword.getWindowToken(),0);
				performLogIn();
		}
	};
	
	private View.OnClickListener mForgotPasswordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showResetPasswordDialog();
		}
	};
	
	private void performLogIn() {
		String email    = mEmail.getText().toString();
		String password = mPassword.getText().toString();

		if (email.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
			Toast.makeText(this, getString(R.string.please_enter_email_pass), Toast.LENGTH_LONG).show();
		} else {
			// The button label doubles as the in-progress sign; the failure handler puts it back,
			// and so does the success handler when it does not finish for a caller.
			mLogInButton.setText(getString(R.string.logging_in_wait));
			mSessionClient.logIn(email, password);
		}
	}
	
	private void showResetPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
		LinearLayout layout         = (LinearLayout) LogInActivity.this.getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
	    builder.setView(layout);

	    final EditText email  = (EditText) layout.findViewById(R.id.email);
	    final Button resetPassword = (Button) layout.findViewById(R.id.reset_password);

	    resetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = view.getContext();
				// Only an empty field is rejected; the address is not otherwise checked before the
				// request.
				if (email.getText().toString().equals("")) {
					Toast.makeText(context, context.getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
				} else {
					// The dialog stays open after this; success comes later as
					// DidSubmitResetPasswordEvent.
					mProfileClient.forgotPassword(email.getText().toString());
				}								
			}
	    });
	    
	    builder.setTitle(getString(R.string.reset_your_password));
	    mForgotPasswordDialog = builder.create();
	    mForgotPasswordDialog.show();
	}

	// Subscriptions

	@Subscribe
	public void onDidSubmitResetPasswordEvent(DidSubmitResetPasswordEvent event) {		
		Log.i(TAG, "onDidSubmitResetPasswordEvent");
		Toast.makeText(getApplicationContext(), getString(R.string.reset_password_instructions_emailed), Toast.LENGTH_LONG).show();
		// Finishes the whole log-in screen, not just the dialog.
		finish();
	}

	@Subscribe
	public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
		Log.i(TAG, "onGenericApiErrorEvent");
		stopProgressSpinner();
		// Every API error on the bus gets the same generic toast, no matter which request failed.
		Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
	}

	@Subscribe
	public void onDidUserLoginEvent(DidUserLoginEvent loginEvent) {
		Log.i(TAG, "DidUserLoginEvent");
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult, so that caller gets RESULT_OK and carries on its own flow.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK);
			finish();
		} else {
			mLogInButton.setText(getString(R.string.log_in));
			Intent intent = new Intent(this, AccountViewActivity.class);
			// CLEAR_TOP reuses an AccountViewActivity already in the task and closes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}
	}

	@Subscribe
	public void onDidFailUserLogInEvent(DidFailUserLogInEvent failLoginEvent) {
		// The log line assumes the event carries a non-null response.
		Log.i(TAG, "onDidFailUserLogInEvent: " + failLoginEvent.response.toString());
		mLogInButton.setText(getString(R.string.log_in));
		String message = getString(R.string.check_email_try_again);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

}
