/*
 * Collects a card number, security code and expiration month and year, then creates a payment
 * profile tied to the app's preferred address through PaymentProfilesClient. The add button is
 * enabled only when isFormValid passes. That check runs again after every text edit and every
 * focus change in the two text fields; spinner selections only store mMonth and mYear. Tapping the
 * button hides the keyboard, shows a spinner and sends the request. The answer arrives on the Otto
 * @Subscribe handlers. On success the new profile becomes the cart's payment profile and its id is
 * returned with RESULT_OK. On failure the handlers show a dialog or a toast.
 */
package com.ralrevik.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.clients.PaymentProfilesClient;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.api.requests.PaymentProfileAddRequestBody;
import com.ralrevik.events.DidAddPaymentProfileEvent;
import com.ralrevik.events.DidFailAddPaymentProfileEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.CreditCardValidator;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Adds a new card to the account of an authenticated user.
 */
public class PaymentProfileAddActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    private static final String TAG = "PaymentAddProfileActivity";

    private PaymentProfilesClient mPaymentsClient;

    private QuirkyApplication mApplication;

    /**
     * Preferred address at creation time; only its id is sent, as addressId in the request body.
     */
    private UserAddress mUserAddress;

    private EditText mCardNumber;
    private EditText mSecurityCode;
    private Spinner mExpirationMonth;
    private Spinner mExpirationYear;
    private Button mAddPayment;

    private TextView mExpirationLabel;

    private int mValidLabelColor;
    private int mInvalidLabelColor;

    private Typeface mInputTypeface;
    private Typeface mBoldTypeface;

    // The selected expiration month and year.
    private int mMonth = -1;
    /**
     * -1 means no selection yet, which isExpirationValid rejects; after a selection mMonth is 1 to
     * 12 and mYear is the numeric value of the chosen year label.
     */
    private int mYear = -1;

    private TextSpinnerAdapter mMonthsSpinnerAdapter;
    private TextSpinnerAdapter mYearsSpinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_payment_method);

        mApplication = (QuirkyApplication) getApplication();
        mPaymentsClient = new PaymentProfilesClient(getApplicationContext());

        mUserAddress = mApplication.getPreferredAddress();

        // finish() does not return, so the rest of onCreate still runs and wires up the views; the
        // activity closes once onCreate completes.
        if (mUserAddress == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.could_not_load_address), Toast.LENGTH_SHORT)
                    .show();
            this.finish();
        }

        mCardNumber = (EditText) findViewById(R.id.card_number);
        mSecurityCode = (EditText) findViewById(R.id.security_code);

        mExpirationMonth = (Spinner) findViewById(R.id.expiration_month);
        mExpirationYear = (Spinner) findViewById(R.id.expiration_year);

        mAddPayment = (Button) findViewById(R.id.add_payment);

        mExpirationLabel = (TextView) findViewById(R.id.expiration_label);
        mAddPayment.setOnClickListener(this);

        mInputTypeface = FontUtil.getInstance(this).getLightFont();
        mBoldTypeface = FontUtil.getInstance(this).getBoldFont();

        mCardNumber.setTypeface(mInputTypeface);
        mSecurityCode.setTypeface(mInputTypeface);
        mAddPayment.setTypeface(mBoldTypeface);
        mExpirationLabel.setTypeface(mBoldTypeface);

        // List of expiration years.
        List<String> expirationYears = new ArrayList<>();
        // Offers ten years starting with the current one: if the current year is Y, the entries
        // are Y through Y+9, so the current year is always the earliest choice.
        int currentYear = new DateTime().getYear();
        int lookAheadYears = 10;
        for (int i = 0; i < lookAheadYears; i++) {
            expirationYears.add(String.valueOf(currentYear + i));
        }

        // List of months
        List<String> expirationMonths = new ArrayList<>();
        // Month labels come from a resource array in list order; onItemSelected turns position 0
        // into month 1, so the array must start with the first month.
        for (String month : getResources().getStringArray(R.array.expirationMonths)) {
            expirationMonths.add(month);
        }

        // Both spinners use the same single-TextView layout for the closed view and for the
        // dropdown rows.
        mMonthsSpinnerAdapter = new TextSpinnerAdapter(this, R.layout.shipping_add_address_state_name,
                expirationMonths);

        mYearsSpinnerAdapter = new TextSpinnerAdapter(this, R.layout.shipping_add_address_state_name,
                expirationYears);

        mMonthsSpinnerAdapter.setDropDownViewResource(R.layout.shipping_add_address_state_name);
        mExpirationMonth.setAdapter(mMonthsSpinnerAdapter);
        mExpirationMonth.setOnItemSelectedListener(this);

        mYearsSpinnerAdapter.setDropDownViewResource(R.layout.shipping_add_address_state_name);
        mExpirationYear.setAdapter(mYearsSpinnerAdapter);
        mExpirationYear.setOnItemSelectedListener(this);

        // Red marks an invalid field's hint and gray a valid one; only hint colors change, not the
        // typed text.
        mInvalidLabelColor = getResources().getColor(R.color.red);
        mValidLabelColor = getResources().getColor(R.color.gray);

        // Setup the fields to listen when focus changes.
        mCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The field is judged only when it loses focus, so the hint doesn't turn red while
                // the user is still typing; the button state is refreshed on both focus gain and
                // loss.
                if (!hasFocus) {
                    if (!isCardNumberValid()) {
                        mCardNumber.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mCardNumber.setHintTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isSecurityCodeValid()) {
                        mSecurityCode.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mSecurityCode.setHintTextColor(mValidLabelColor);
                    }
                }

                updateButtonState();
            }
        });

        // On change listeners for feedback on the next button state.
        mCardNumber.addTextChangedListener(new GenericTextWatcher(mCardNumber));
        mSecurityCode.addTextChangedListener(new GenericTextWatcher(mSecurityCode));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A Spinner normally also reports its initial selection, so mMonth and mYear usually
        // become the first month and the current year without any user tap.
        if (adapterView == mExpirationMonth) {
            // Position 0 gives month 1 and position 11 gives month 12.
            mMonth = position + 1; // Not zero indexed.
        }
        if (adapterView == mExpirationYear) {
            // The label text is parsed back to an int, so the year sent equals exactly the label
            // shown.
            mYear = Integer.valueOf(mYearsSpinnerAdapter.getItem(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing.
    }

    /**
     * Blank input fails at once without reaching CreditCardValidator; otherwise the validator
     * alone decides.
     */
    private boolean isCardNumberValid() {
        String cardNumberText = mCardNumber.getText().toString();

        if (TextUtil.isBlank(cardNumberText)) {
            return false;
        } else {
            CreditCardValidator v = new CreditCardValidator();
            return v.isCreditCardValid(cardNumberText);
        }
    }

    /**
     * Any non-blank text passes; length and digits are not checked here.
     */
    private boolean isSecurityCodeValid() {
        String securityCodeText = mSecurityCode.getText().toString();

        if (TextUtil.isBlank(securityCodeText)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both values must have been set from a spinner selection, since they start at -1.
     */
    private boolean isExpirationValid() {
        return mMonth >= 1 && mYear >= 1;
    }

    private boolean isFormValid() {
        // Short-circuits in order, so the card validator runs first and the later checks run only
        // if it passes.
        return isCardNumberValid() && isSecurityCodeValid() && isExpirationValid();
    }

    /**
     * Listens for text changes and when they occur, update the state of the next button.
     */
    private class GenericTextWatcher implements TextWatcher {
        private GenericTextWatcher(View view) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateButtonState();
        }
    }

    private void updateButtonState() {
        // Recomputes the whole form each time rather than tracking which field changed, so the
        // result can't drift from the field contents.
        mAddPayment.setEnabled(isFormValid());
    }

    /**
     * Extension of ArrayAdapter that uses our custom font take precedence over the default font
     * styling for a Spinner view.
     */
    private class TextSpinnerAdapter extends ArrayAdapter<String> {

        public TextSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTypeface(mInputTypeface);
            return v;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTypeface(mInputTypeface);
            return v;
        }
    }

    @Override
    public void onClick(View view) {
        // Only mAddPayment registers this activity as its click listener, so every click here
        // means "add card".
        addPaymentProfile();
    }

    /**
     * Adds a new payment profile (aka card). On success the new payment id is set as the result of
     * this activity.
     */
    private void addPaymentProfile() {
        // The keyboard is hidden before the spinner opens; the request is asynchronous and its
        // outcome comes back only through the event handlers below.
        closeSoftKeyboard();
        startProgressSpinner(getString(R.string.add_payment_method), getString(R.string.please_wait));
        mPaymentsClient.create(getPaymentProfileBody());
    }

    private void closeSoftKeyboard() {
        // Each field's window token is passed in turn to hideSoftInputFromWindow.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCardNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mSecurityCode.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mExpirationMonth.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mExpirationYear.getWindowToken(), 0);
    }

    private PaymentProfileAddRequestBody getPaymentProfileBody() {
        // Values are read at click time, so the request carries exactly what is on screen; mMonth
        // and mYear are sent as integers, not as the labels shown.
        PaymentProfileAddRequestBody body = new PaymentProfileAddRequestBody();
        body.verificationValue = mSecurityCode.getText().toString();
        body.month = mMonth;
        body.year = mYear;
        body.number = mCardNumber.getText().toString();
        body.addressId = mUserAddress.id;
        return body;
    }

    @Subscribe
    public void onDidAddPaymentProfileEvent(DidAddPaymentProfileEvent event) {
        // Stops the spinner, then stores the returned profile on the application so the cart uses
        // the new card even before the caller handles the result.
        Log.i(TAG, "onDidAddPaymentProfileEvent: created id = " + event.response.data.id);
        stopProgressSpinner();

        // Select payment method just created
        mApplication.setShoppingCartPaymentProfile(event.response.data);

        // Pass the id of the new payment back as the result
        setPaymentIdAndFinish(event.response.data.id);
    }

    @Subscribe
    public void onGenericApiErrorEvent(GenericApiErrorEvent event) {
        // Any generic API error only stops the spinner and shows a short toast; the activity stays
        // open so the user can retry.
        Log.i(TAG, "onGenericApiErrorEvent");
        stopProgressSpinner();
        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onDidFailAddPaymentProfileEvent(DidFailAddPaymentProfileEvent event) {
        Log.i(TAG, "onDidFailAddPaymentProfileEvent");
        stopProgressSpinner();

        // Only verificationValue and year errors are shown in detail. Other field errors, none at
        // all, or no readable answer, fall back to the generic toast.
        if (event.response != null && event.response.errors != null) {
            List<String> errorLines = new ArrayList<>();

            if (event.response.errors.verificationValue != null) {
                // Security code messages come before year messages; with one of each, the dialog
                // shows two lines joined by a newline.
                errorLines.addAll(event.response.errors.verificationValue);
            }
            if (event.response.errors.year != null) {
                errorLines.addAll(event.response.errors.year);
            }
            if (!errorLines.isEmpty()) {
                showAlertDialog(TextUtil.join(errorLines, "\n"));
            } else {
                Toast.makeText(this, getString(R.string.fail_add_card), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.fail_add_card), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the result of the activity to check the payment profile just added.
     */
    private void setPaymentIdAndFinish(int paymentId) {
        // This intent only carries the result back to the caller's onActivityResult under
        // PAYMENT_ID. setResult does not start the named activity.
        Intent intent = new Intent(getApplicationContext(), ShoppingCartPaymentInfoActivity.class);
        intent.putExtra(Constants.PAYMENT_ID, paymentId);
        // RESULT_OK with the id tells the caller a card was added; if the user leaves with back,
        // the result stays at the default RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showAlertDialog(String message) {
        // Show message to user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog has a title and message but no buttons, so the user closes it with back or a
        // touch outside it.
        builder.setMessage(message);
        builder.setTitle(getString(R.string.something_wrong));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
