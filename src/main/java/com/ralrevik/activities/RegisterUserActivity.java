/*
 * Runs the sign-up screen: four text fields, a terms link and a register button that is enabled
 * only while every field is non-blank. A tap on register sends a CreateUserRequest through
 * UserProfileClient and shows a spinner. The Otto-subscribed handlers then carry the flow on. A
 * successful create triggers a login with the same email and password. A successful login stores
 * the access token and opens the cart or account screen. Failures stop the spinner and show a
 * dialog or a toast.
 */
package com.ralrevik.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.clients.UserProfileClient;
import com.ralrevik.api.clients.UserSessionClient;
import com.ralrevik.api.model.CreateUserRequest;
import com.ralrevik.events.DidCreateUserEvent;
import com.ralrevik.events.DidFailCreateUserEvent;
import com.ralrevik.events.DidFailUserLogInEvent;
import com.ralrevik.events.DidUserLoginEvent;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegisterUserActivity extends BaseActivity {

    private final static String TAG = "RegisterUserActivity";
    private UserProfileClient mApiClient;
    private UserSessionClient mSessionClient;
    private Button mRegisterButton;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mPassword;
    /**
     * Stays -1 when the launching intent has no RETURN_TO extra. It is only compared with
     * Constants.SHOPPING_CART in onDidSignInUserEvent, so any other value leads to the account
     * screen.
     */
    private int mReturnTo = -1;
    private TextView mTermsAndConditions;

    private TextView mFirstNameLabel;
    private TextView mLastNameLabel;
    private TextView mEmailLabel;
    private TextView mPasswordLabel;

    /**
     * Resolved once in onCreate, red for a field that failed its check and gray for one that
     * passed; the focus listeners switch each label between the two.
     */
    private int mInvalidLabelColor;
    private int mValidLabelColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration);
        // actionBar is inherited from BaseActivity.
        actionBar.setTitle(getString(R.string.sign_up));

        // getExtras returns null when the intent carries no extras at all, hence the outer check
        // before containsKey.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            if (params.containsKey(Constants.RETURN_TO)) {
                mReturnTo = params.getInt(Constants.RETURN_TO);
            }
        }

        // Neither client hands back a result here; outcomes arrive later as bus events handled by
        // the @Subscribe methods below.
        mApiClient = new UserProfileClient(getApplicationContext());
        mSessionClient = new UserSessionClient(getApplicationContext());

        mInvalidLabelColor = getResources().getColor(R.color.red);
        mValidLabelColor = getResources().getColor(R.color.gray);

        mRegisterButton = (Button) findViewById(R.id.register);
        mRegisterButton.setOnClickListener(registerButtonClick);
        Typeface boldTypeface = FontUtil.getInstance(this).getBoldFont();
        mRegisterButton.setTypeface(boldTypeface);

        mFirstNameLabel = (TextView) findViewById(R.id.first_name_label);
        mLastNameLabel = (TextView) findViewById(R.id.last_name_label);
        mEmailLabel = (TextView) findViewById(R.id.email_label);
        mPasswordLabel = (TextView) findViewById(R.id.password_label);

        mFirstName = (EditText) findViewById(R.id.first_name);
        mLastName = (EditText) findViewById(R.id.last_name);
        mPassword = (EditText) findViewById(R.id.password);
        mEmail = (EditText) findViewById(R.id.email);
        mTermsAndConditions = (TextView) findViewById(R.id.terms_and_conditions);

        String termsString = getString(R.string.terms_and_conditions);

        // Bold and underline the link part of the terms text, starting at offset 32
        SpannableStringBuilder ssb = new SpannableStringBuilder(termsString);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // setSpan throws IndexOutOfBoundsException if the string is shorter than 32 characters, so
        // every translation of terms_and_conditions must be at least that long.
        ssb.setSpan(boldSpan, 32, termsString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), 32, termsString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTermsAndConditions.setText(ssb);
        mTermsAndConditions.setOnClickListener(termsClickListener);

        // Labels are recolored only when a field loses focus, so the user is not flagged while
        // still typing. updateButtonState runs on focus gain too.
        mFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isFirstNameValid()) {
                        mFirstNameLabel.setTextColor(mInvalidLabelColor);
                    } else {
                        mFirstNameLabel.setTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isLastNameValid()) {
                        mLastNameLabel.setTextColor(mInvalidLabelColor);
                    } else {
                        mLastNameLabel.setTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isEmailValid()) {
                        mEmailLabel.setTextColor(mInvalidLabelColor);
                    } else {
                        mEmailLabel.setTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isPasswordValid()) {
                        mPasswordLabel.setTextColor(mInvalidLabelColor);
                    } else {
                        mPasswordLabel.setTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        // These watchers recompute the button on every edit, so it enables as soon as the last
        // field gets a character, without waiting for a focus change. Only these listeners and the
        // focus listeners ever change the button's enabled state; onCreate leaves it as the layout
        // defines it.
        mFirstName.addTextChangedListener(new GenericTextWatcher(mFirstName));
        mLastName.addTextChangedListener(new GenericTextWatcher(mLastName));
        mEmail.addTextChangedListener(new GenericTextWatcher(mEmail));
        mPassword.addTextChangedListener(new GenericTextWatcher(mPassword));
    }

    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchTermsAndConditionsActivity();
        }
    };

    /**
     * Opens the terms URL with ACTION_VIEW, so the system picks a browser or other handler for it.
     */
    private void launchTermsAndConditionsActivity() {
        String url = getResources().getString(R.string.url_terms_and_conditions);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
    /**
     * Returning true from onKey tells Android the key event is consumed and should not be passed
     * on.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            updateButtonState();
            return true;
        }
    };

    /**
     * Each field check only requires text that TextUtil.isBlank rejects as not blank; email format
     * and password length are left to the server, whose email and password errors
     * onDidFailCreateUserEvent shows.
     */
    private boolean isFirstNameValid() {
        String firstName = mFirstName.getText().toString();
        return !TextUtil.isBlank(firstName);
    }

    private boolean isLastNameValid() {
        String lastName = mLastName.getText().toString();
        return !TextUtil.isBlank(lastName);
    }

    private boolean isEmailValid() {
        String email = mEmail.getText().toString();
        return !TextUtil.isBlank(email);
    }

    private boolean isPasswordValid() {
        String passwordText = mPassword.getText().toString();
        return !TextUtil.isBlank(passwordText);
    }

    /**
     * Short-circuits at the first blank field, in the order first name, last name, email,
     * password.
     */
    private boolean isFormValid() {
        return isFirstNameValid() && isLastNameValid() && isEmailValid() && isPasswordValid();
    }

    private void updateButtonState() {
        mRegisterButton.setEnabled(isFormValid());
    }

    View.OnClickListener registerButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            registerUser();
        }
    };

    /**
     * Checks the form again even though the button is normally disabled while it is invalid, so a
     * click can never send a request with a blank field.
     */
    private void registerUser() {
        if (isFormValid()) {
            CreateUserRequest createRequest = new CreateUserRequest();
            createRequest.first = mFirstName.getText().toString();
            createRequest.last = mLastName.getText().toString();
            createRequest.email = mEmail.getText().toString();
            createRequest.password = mPassword.getText().toString();
            // The form has a single password field, so the confirmation the request carries is
            // just a copy of it.
            createRequest.passwordConfirmation = createRequest.password;
            // Sent as true with every request.
            createRequest.terms = true;
            // The spinner is stopped only by the failure handlers or onDidSignInUserEvent, not
            // when the create call itself succeeds.
            startProgressSpinner(getString(R.string.registering), getString(R.string.please_wait));
            mApiClient.create(createRequest);
        }
    }

    @Subscribe
    public void onDidCreateUserEvent(DidCreateUserEvent event) {
        Log.i(TAG, "onDidCreateUserEvent: " + event.response.data.toString());
        // Account creation alone does not sign in, so the same email and password are reused to
        // log in. The spinner started in registerUser stays up until onDidSignInUserEvent or
        // onDidFailUserLogInEvent stops it.
        mSessionClient.logIn(mEmail.getText().toString(), mPassword.getText().toString());
    }

    @Subscribe
    public void onDidFailCreateUserEvent(DidFailCreateUserEvent event) {
        Log.i(TAG, "onDidFailCreateUserEvent: ");
        stopProgressSpinner();
        List<String> errorStrings = new ArrayList<String>();
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
        errorDialogBuilder.setTitle(getString(R.string.could_not_sign_up));
        // Only email and password errors are shown. If both are null, or no readable answer
        // arrived, the dialog has a title and no items.
        boolean hasErrors = event.response != null && event.response.errors != null;
        // Email messages come before password messages. For example, one email message and two
        // password messages give a three-row list with the email message on top.
        if (hasErrors && event.response.errors.email != null) {
            errorStrings.addAll(Arrays.asList(event.response.errors.email));
        }
        if (hasErrors && event.response.errors.password != null) {
            errorStrings.addAll(Arrays.asList(event.response.errors.password));
        }
        // Copies the list into an array because AlertDialog.Builder.setItems takes a CharSequence
        // array; an empty list yields an empty array.
        String[] dialogStrings = new String[errorStrings.size()];
        errorStrings.toArray(dialogStrings);
        // With a null listener, tapping a row runs no code of this class.
        errorDialogBuilder.setItems(dialogStrings, null);
        errorDialogBuilder.show();
    }

    @Subscribe
    public void onDidFailUserLogInEvent(DidFailUserLogInEvent event) {
        // When this follows a successful create, the account exists but no token is stored. The
        // user stays on this screen with a toast.
        Log.i(TAG, "onDidFailUserLogInEvent: " + event.response.toString());
        stopProgressSpinner();
        Toast.makeText(this, getString(R.string.fail_login), Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onDidSignInUserEvent(DidUserLoginEvent event) {
        Log.i(TAG, "onDidSignInUserEvent");
        stopProgressSpinner();
        ((QuirkyApplication)getApplicationContext()).persistUserToken(event.response.accessToken);
        Intent intent;
        // Only a RETURN_TO value equal to SHOPPING_CART leads to the cart; -1 and every other
        // value lead to AccountViewActivity.
        if (mReturnTo == Constants.SHOPPING_CART) {
            intent = new Intent(this, ShoppingCartViewActivity.class);
        } else {
            intent = new Intent(this, AccountViewActivity.class);
        }
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the target
        // in the task, and that includes this one, when the target is already on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The view argument is not kept, so one watcher class serves all four fields alike; only
     * afterTextChanged does anything.
     */
    private class GenericTextWatcher implements TextWatcher {
        private GenericTextWatcher(View view) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after each edit has been applied to the field, so the validators read the
            // updated text.
            updateButtonState();
        }

    }
}
