/*
 * Collects a US shipping address in a form and keeps the add button enabled only while the
 * required fields are non-blank and a state is selected. Pressing add sends the typed address for
 * validation. On success the returned suggestion is shown in a dialog whose buttons post events
 * back over the Otto bus: "use this" creates the suggestion, "don't change" creates the typed
 * address, and cancel only closes the dialog. If validation fails, the typed address is created
 * directly. Every successful create sets the new address as the cart address and returns it as the
 * activity result.
 */
package com.ralrevik.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.clients.UserAddressesClient;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.api.requests.ShippingAddAddressBody;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidAddUserAddressEvent;
import com.ralrevik.events.DidFailAddressValidationEvent;
import com.ralrevik.events.DidValidateUserAddressEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.otto.Subscribe;

/**
 * The activity is its own item-selected listener for the state spinner and its own click listener
 * for the add button, so both callbacks act on the same form state.
 */
public class ShippingAddAddressActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {


    private static final String TAG = "ShippingAddAddressActivity";
    private static final String VALIDATION_FRAGMENT_TAG = "validationPrompt";
    /**
     * Bundle key under which mSuggestedAddress is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SUGGESTED_ADDRESS_KEY = "suggestedAddress";

    private QuirkyApplication mApplication;
    private UserAddressesClient mAddressClient;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mLine1;
    private EditText mLine2;
    private EditText mCity;
    private Spinner mState;
    private EditText mZip;
    private Button mAddButton;

    private Typeface mInputTypeface;
    private Typeface mButtonTypface;


    private TextView mNotice;
    private String[] mStateFullNames;
    private String[] mStateAbbreviations;
    /**
     * Position of the chosen state in both state arrays, or -1 when nothing is selected. With -1,
     * isStateValid returns false and getAddressBody leaves the state unset.
     */
    private int mSelectedStateIndex = -1;

    private FrameLayout mFragmentContainer;
    /**
     * Address returned by the validation call. getSuggestedAddressBody reads it when the user
     * accepts the suggestion, so it must be set before that event arrives.
     */
    private UserAddress mSuggestedAddress;

    private int mInvalidLabelColor;
    private int mValidLabelColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_add_address);

        setTitle("Add Address");

        mApplication = (QuirkyApplication) getApplication();
        mAddressClient = new UserAddressesClient(getApplicationContext());
        // A recreated screen may still show the validation dialog, whose "use this" needs the
        // suggestion.
        if (savedInstanceState != null) {
            mSuggestedAddress = savedInstanceState.getParcelable(SUGGESTED_ADDRESS_KEY);
        }

        // Hint colours: red marks a required field that was left blank when it lost focus, and
        // gray restores the hint once the field holds text.
        mInvalidLabelColor = getResources().getColor(R.color.red);
        mValidLabelColor = getResources().getColor(R.color.gray);


        mInputTypeface = FontUtil.getInstance(this).getLightFont();
        mButtonTypface = FontUtil.getInstance(this).getBoldFont();

        mFragmentContainer = (FrameLayout)findViewById(R.id.validation_results_fragment);

        mFirstName = (EditText)findViewById(R.id.first_name);
        mFirstName.setTypeface(mInputTypeface);
        mLastName = (EditText)findViewById(R.id.last_name);
        mLastName.setTypeface(mInputTypeface);
        mLine1 = (EditText)findViewById(R.id.line_1) ;
        mLine1.setTypeface(mInputTypeface);
        mLine2 = (EditText)findViewById(R.id.line_2);
        mLine2.setTypeface(mInputTypeface);
        mCity = (EditText)findViewById(R.id.city);
        mCity.setTypeface(mInputTypeface);
        mZip = (EditText)findViewById(R.id.zip);
        mZip.setTypeface(mInputTypeface);
        mNotice = (TextView)findViewById(R.id.notice);
        mNotice.setTypeface(mInputTypeface);

        mAddButton = (Button)findViewById(R.id.add_address);
        mAddButton.setTypeface(mButtonTypface);
        mAddButton.setOnClickListener(this);

        mState = (Spinner)findViewById(R.id.us_state);
        // Stretches the spinner to 90% of the display width, rounded down; for example, a width of
        // 1080 gives floor(972.0) = 972 pixels.
        int minWidth = (int) Math.floor(QuirkyApplication.DISPLAY_WIDTH * 0.9);
        mState.setMinimumWidth(minWidth);

        // The two arrays are read in parallel. The spinner shows the full names, while the request
        // uses the abbreviation at the same position, so both resources need the same order and
        // length.
        mStateFullNames = getResources().getStringArray(R.array.us_states_full);
        mStateAbbreviations = getResources().getStringArray(R.array.us_states_abbreviations);

        UsStateSpinnerAdapter spinnerAdapter = new UsStateSpinnerAdapter(this, R.layout.shipping_add_address_state_name, mStateFullNames);
        spinnerAdapter.setDropDownViewResource(R.layout.shipping_add_address_state_name);
        mState.setAdapter(spinnerAdapter);
        mState.setOnItemSelectedListener(this);


        // On Focus Change Handler for Validation
        mFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    if (!isFirstNameValid()) {
                        mFirstName.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mFirstName.setHintTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mLastName.setOnFocusChangeListener((new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    if (!isLastNameValid()) {
                        mLastName.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mLastName.setHintTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        }));

        mLine1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    if (!isLine1Valid()) {
                        mLine1.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mLine1.setHintTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    if (!isCityValid()) {
                        mCity.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mCity.setHintTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        mZip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    if (!isZipValid()) {
                        mZip.setHintTextColor(mInvalidLabelColor);
                    } else {
                        mZip.setHintTextColor(mValidLabelColor);
                    }
                }
                updateButtonState();
            }
        });

        // Text On Changed Handlers for Validation
        mFirstName.addTextChangedListener(new GenericTextWatcher(mFirstName));
        // Each text change re-runs updateButtonState, so the button follows typing without waiting
        // for a focus change. mLine2 gets no listener because it is optional and takes no part in
        // isFormValid.
        mLastName.addTextChangedListener(new GenericTextWatcher(mLastName));
        mLine1.addTextChangedListener(new GenericTextWatcher(mLine1));
        mCity.addTextChangedListener(new GenericTextWatcher(mCity));
        mZip.addTextChangedListener(new GenericTextWatcher(mZip));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes both state arrays, because the adapter was built from the full-name array in
        // the same order.
        mSelectedStateIndex = pos;

        Log.i(TAG, "State = " + mStateAbbreviations[pos]);
        updateButtonState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing the index disables the button and makes getAddressBody leave the state unset.
        mSelectedStateIndex = -1;
        updateButtonState();
    }

    @Override
    public void onClick(View view) {
        addAddress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is written even when the suggestion is null, in which case onCreate restores null.
        outState.putParcelable(SUGGESTED_ADDRESS_KEY, mSuggestedAddress);
    }


    private void addAddress() {
        // The keyboard is hidden and a progress spinner shown before the asynchronous validate
        // call. The spinner stays up until a later bus event stops it.
        closeSoftKeyboard();

        startProgressSpinner(getString(R.string.loading), getString(R.string.please_wait));
        mAddressClient.validate(getAddressBody());
    }

    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is called once per field rather than tracking which field has
        // focus.
        imm.hideSoftInputFromWindow(mFirstName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mLastName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mLine1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mLine2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mCity.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mState.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mZip.getWindowToken(), 0);
    }

    /**
     * Builds the request from the form as typed: the text fields are copied without trimming, and
     * the country is always US.
     */
    private ShippingAddAddressBody getAddressBody() {
        Log.i(TAG, "getAddressBody: mSelectedStateIndex = "+mSelectedStateIndex);
        ShippingAddAddressBody body = new ShippingAddAddressBody();
        body.firstName = mFirstName.getText().toString();
        body.lastName = mLastName.getText().toString();
        body.line1 = mLine1.getText().toString();
        body.line2 = mLine2.getText().toString();
        body.city = mCity.getText().toString();
        body.zip = mZip.getText().toString();
        // The abbreviation is copied only for an index inside the array. With -1 (nothing
        // selected), the state field keeps the body's default.
        if (mSelectedStateIndex >= 0 && mSelectedStateIndex <= mStateAbbreviations.length - 1) {
            body.state = mStateAbbreviations[mSelectedStateIndex];
        }
        body.country = "US";
        return body;
    }

    /**
     * Copies every field from mSuggestedAddress, including the country and the domestic and
     * residence flags that the form never sets. mSuggestedAddress must be non-null here.
     */
    private ShippingAddAddressBody getSuggestedAddressBody() {
        ShippingAddAddressBody body = new ShippingAddAddressBody();
        body.firstName = mSuggestedAddress.firstName;
        body.lastName = mSuggestedAddress.lastName;
        body.line1 = mSuggestedAddress.line1;
        body.line2 = mSuggestedAddress.line2;
        body.city = mSuggestedAddress.city;
        body.zip = mSuggestedAddress.zip;
        body.state = mSuggestedAddress.state;
        body.country = mSuggestedAddress.country;
        body.isDomestic = mSuggestedAddress.isDomestic;
        body.isResidence = mSuggestedAddress.isResidence;
        return body;
    }

    @Subscribe
    public void onDidValidateUserAddressEvent(DidValidateUserAddressEvent event) {
        Log.i(TAG, "onDidValidateUserAddressEvent");
        stopProgressSpinner();

        mSuggestedAddress = event.response.data;
        ValidationResultsFragment fragment = ValidationResultsFragment.newInstance(mSuggestedAddress);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        fragment.show(transaction,VALIDATION_FRAGMENT_TAG);
    }

    @Subscribe
    public void onDidFailAddressValidationEvent(DidFailAddressValidationEvent event) {
        Log.i(TAG, "onDidFailAddressValidationEvent");
        mAddressClient.create(getAddressBody());
    }

    @Subscribe
    public void onDidAddUserAddressEvent(DidAddUserAddressEvent event) {
        Log.i(TAG, "onDidAddUserAddressEvent");

        stopProgressSpinner();
        mApplication.setShoppingCartAddress(event.response.data);
        setAddressAndFinish(event.response.data);
    }

    @Subscribe
    public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
        Log.i(TAG, "onGenericApiErrorEvent");
        stopProgressSpinner();
        Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onUseThisAddressEvent(ValidationResultsFragment.UseThisAddressEvent event) {
        Log.i(TAG, "onUseThisAddressEvent");
        closeValidationDialog();
        mAddressClient.create(getSuggestedAddressBody());
    }

    @Subscribe
    public void onDontChangeAddressEvent(ValidationResultsFragment.DontChangeAddressEvent event) {
        Log.i(TAG, "onDontChangeAddressEvent");
        closeValidationDialog();
        mAddressClient.create(getAddressBody());
    }

    @Subscribe
    public void onCancelAddressEvent(ValidationResultsFragment.CancelAddressEvent event) {
        Log.i(TAG, "onCancelAddressEvent");
        stopProgressSpinner();
        closeValidationDialog();
    }


    /**
     * Removes the dialog by tag if it is present. When it is absent, the empty transaction is
     * still committed.
     */
    private void closeValidationDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(VALIDATION_FRAGMENT_TAG);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commit();
    }
    /**
     * The result intent names the shipping overview screen, but setResult delivers it to whichever
     * activity started this one for a result.
     */
    private void setAddressAndFinish(UserAddress userAddress) {
        Intent returnData = new Intent(getApplicationContext(), ShoppingCartShippingOverviewActivity.class);
        returnData.putExtra(Constants.ADDRESS, userAddress);
        setResult(Activity.RESULT_OK, returnData);
        finish();
    }



    /**
     * Each field check treats text that TextUtil.isBlank accepts as missing. mLine2 has no check
     * because it is optional.
     */
    public boolean isFirstNameValid() {
        return ! TextUtil.isBlank(mFirstName.getText().toString());
    }

    public boolean isLastNameValid() {
        return ! TextUtil.isBlank(mLastName.getText().toString());
    }

    public boolean isLine1Valid() {
        return ! TextUtil.isBlank(mLine1.getText().toString());
    }

    public boolean isCityValid() {
        return ! TextUtil.isBlank(mCity.getText().toString());
    }

    public boolean isZipValid() {
        return ! TextUtil.isBlank(mZip.getText().toString());
    }

    /**
     * True for any selected position; -1 is the only value that fails.
     */
    public boolean isStateValid() {
        return (mSelectedStateIndex >= 0);
    }

    /**
     * Every required check must pass. updateButtonState uses this result to enable or disable the
     * add button.
     */
    public boolean isFormValid() {
        return isFirstNameValid() &&
                isLastNameValid() &&
                isLine1Valid() &&
                isCityValid() &&
                isStateValid() &&
                isZipValid();
    }

    private void updateButtonState() {
        mAddButton.setEnabled(isFormValid());
    }

    /*
     * Inner Classes
     */
    private class UsStateSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Reuses ArrayAdapter's TextView rows and only swaps in the light input font, for both the
         * closed spinner and its drop-down list.
         */
        public UsStateSpinnerAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(pos, convertView, parent);
            view.setTypeface(mInputTypeface);
            return view;
        }

        @Override
        public View getDropDownView(int pos, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(pos, convertView, parent);
            view.setTypeface(mInputTypeface);
            return view;
        }
    }
    /**
     * Refreshes the add button after any edit. The view passed to the constructor is not kept.
     */
    private class GenericTextWatcher implements TextWatcher {

        // the editText that changed
        private GenericTextWatcher(View view) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count){}
        public void afterTextChanged(Editable editable) {
            updateButtonState();
        }
    }

    /**
     * Shows the suggested address and reports the user's choice only by posting one of three
     * events on the bus, keeping no reference to the activity. It is a static class, so the
     * framework can recreate it from its arguments.
     */
    public static class ValidationResultsFragment extends DialogFragment {

        private static final String TAG = "ValidationResultsFragment";
        private static final String ADDRESS_KEY = "address";
        private UserAddress mAddress;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            // Reads the address stored by newInstance; a fragment created without those arguments
            // fails here.
            mAddress = bundle.getParcelable(ADDRESS_KEY);
            Log.i(TAG, "Address: "+mAddress.toSentence);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration follows resume and pause, so the fragment is off the bus while it is
            // paused.
            BusProvider.getInstance().register(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            BusProvider.getInstance().unregister(this);
        }

        /**
         * Use this factory rather than the constructor, because the address must travel in the
         * arguments bundle to survive recreation.
         */
        static ValidationResultsFragment newInstance(UserAddress address) {
            ValidationResultsFragment f = new ValidationResultsFragment();
            Bundle args = new Bundle();
            args.putParcelable(ADDRESS_KEY, address);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            BusProvider.getInstance().register(this);

            getDialog().setTitle(getString(R.string.address_validation));
            View view = inflater.inflate(R.layout.user_address_validation_prompt, container, false);

            TextView name = (TextView)view.findViewById(R.id.name);
            TextView line1 = (TextView)view.findViewById(R.id.line1);
            TextView line2 = (TextView)view.findViewById(R.id.line2);
            Button useThis = (Button)view.findViewById(R.id.use_this);
            Button dontChange = (Button)view.findViewById(R.id.dont_change);
            Button cancel = (Button)view.findViewById(R.id.cancel);

            name.setText(mAddress.name);
            // The first display line is line1, plus line2 when line2 is not blank; for example, "1
            // Main St" and "Apt 2" give "1 Main St Apt 2".
            StringBuilder s1 = new StringBuilder(mAddress.line1);
            if( ! TextUtil.isBlank(mAddress.line2)) {
                s1.append(" ").append(mAddress.line2);
            }
            line1.setText(s1.toString());

            // The second line joins city, state, zip and country with single spaces, for example
            // "Boston MA 02110 US".
            StringBuilder s2 = new StringBuilder(mAddress.city);
            s2.append(" ").append(mAddress.state).append(" ").append(mAddress.zip);
            s2.append(" ").append(mAddress.country);
            line2.setText(s2.toString());

            useThis.setOnClickListener(mUseThis);
            dontChange.setOnClickListener(mDontChange);
            cancel.setOnClickListener(mCancel);

            return view;
        }


        public class UseThisAddressEvent {}
        public class DontChangeAddressEvent {}
        public class CancelAddressEvent {}

        /**
         * Each listener only posts its event. Closing the dialog and creating the address are done
         * by the activity's handlers.
         */
        View.OnClickListener mUseThis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new UseThisAddressEvent());

            }
        };
        View.OnClickListener mDontChange = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new DontChangeAddressEvent());
            }
        };
        View.OnClickListener mCancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new CancelAddressEvent());
            }
        };


    }

}
