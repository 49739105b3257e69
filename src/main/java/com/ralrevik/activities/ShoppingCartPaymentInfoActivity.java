/*
 * Lets the user pick a saved payment profile, optionally apply a promo code, and then request an
 * order estimate before review. Each onResume starts a spinner and asks both clients to fetch. The
 * results come back as Otto events to the @Subscribe methods: the profile list fills the adapter
 * and picks a selection, and the cart fetch stores the items. The review button is enabled only
 * once both the cart items and the cart's payment profile are present. The shared state is the
 * cart held by the application, which both estimate calls send and the handlers update; promo
 * success swaps the list footer, and a failure shows the server's first error.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.PaymentProfileInfoAdapter;
import com.ralrevik.api.clients.PaymentProfilesClient;
import com.ralrevik.api.clients.ShoppingCartClient;
import com.ralrevik.api.model.PaymentProfile;
import com.ralrevik.api.model.ShoppingCartItem;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.events.DidEstimateShoppingCartEvent;
import com.ralrevik.events.DidEstimateWithPromoCodeShoppingCartEvent;
import com.ralrevik.events.DidFailEstimateShoppingCartEvent;
import com.ralrevik.events.DidFetchPaymentProfilesEvent;
import com.ralrevik.events.DidFetchShoppingCartEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Tapping a profile row selects it through onItemClick.
 */
public class ShoppingCartPaymentInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ShoppingCartPaymentInfoActivity";

    private QuirkyApplication mApplication;

    private ListView mListView;
    private Button mReviewOrder;
    private Button mApplyPromoCode;
    private PaymentProfileInfoAdapter mAdapter;
    private LinearLayout mPromptForPromoCodeView;
    private LinearLayout mDidApplyPromoCodeView;
    private TextView            mPromoDescription;
    private ImageView mPromoCheckmark;
    /**
     * Hint colours for the promo field: red after the server rejects a code, gray otherwise.
     */
    private int mInvalidLabelColor;
    private int mValidLabelColor;
    private EditText mPromoCode;
    private Typeface mInputTypeface;
    private Typeface mButtonTypeface;
    /**
     * A value of 0 means no profile was requested. In that case the first fetched profile wins;
     * values above 0 are matched by id. It is set by the intent extra, by onActivityResult, by row
     * taps and by the fetch handler.
     */
    private int mSelectedPaymentId;
    private UserAddress mUserAddress;
    private PaymentProfilesClient mPaymentsClient;
    private ShoppingCartClient mCartClient;
    /**
     * Stays null until the cart fetch event arrives, and isReady treats null as not fetched yet.
     */
    private List<ShoppingCartItem> mCartItems;
    

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_info);
        setTitle(getString(R.string.payment));
        mApplication = (QuirkyApplication) getApplication();
        mInvalidLabelColor = getResources().getColor(R.color.red);
        mValidLabelColor = getResources().getColor(R.color.gray);
        mUserAddress = mApplication.getPreferredAddress();
        if (mUserAddress != null) {
            Log.i(TAG, "Got address from cache: "+ mUserAddress.toString());
        }else{
            Log.i(TAG, "* FAILED to get address from cache");
        }
        final Bundle bundle = getIntent().getExtras();
        // Without this extra the id stays 0, so the first profile is chosen when the list loads.
        if (bundle != null && bundle.containsKey(Constants.PAYMENT_ID)) {
            mSelectedPaymentId = bundle.getInt(Constants.PAYMENT_ID);
        }
        mCartClient = new ShoppingCartClient(getApplicationContext());
        mPaymentsClient = new PaymentProfilesClient(getApplicationContext());
        mInputTypeface  = FontUtil.getInstance(this).getLightFont();
        mButtonTypeface = FontUtil.getInstance(this).getBoldFont();
        mListView = (ListView) findViewById(R.id.list_view);
        // Both footers are inflated here with no parent, ready to use. This lets appliedPromoCode
        // swap one for the other later.
        mPromptForPromoCodeView = (LinearLayout) getLayoutInflater().inflate(R.layout.payment_info_footer_promo_code_input, null);
        mDidApplyPromoCodeView  = (LinearLayout) getLayoutInflater().inflate(R.layout.payment_info_footer_did_apply_promo_code, null);
        mPromoCode    = (EditText) mPromptForPromoCodeView.findViewById(R.id.promo_code);
        mApplyPromoCode = (Button) mPromptForPromoCodeView.findViewById(R.id.apply_promo_code);
        mPromoCheckmark  = (ImageView) mPromptForPromoCodeView.findViewById(R.id.promo_checkmark);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView. It is not selectable, so a tap on it never reaches onItemClick.
        mListView.addFooterView(mPromptForPromoCodeView, null, false);
        // This view is attached to the list only after a promo code is accepted.
        mPromoDescription = (TextView) mDidApplyPromoCodeView.findViewById(R.id.promo_description);
        mAdapter = new PaymentProfileInfoAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mApplyPromoCode.setTypeface(mInputTypeface);
        mPromoCode.setTypeface(mInputTypeface);
        mApplyPromoCode.setOnClickListener(mApplyPromoCodeListener);
        // Each edit re-evaluates whether the apply button is enabled.
        mPromoCode.addTextChangedListener(new GenericTextWatcher(mPromoCode));
        mReviewOrder = (Button) findViewById(R.id.review_order);
        mReviewOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before the estimate spinner appears over it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPromoCode.getWindowToken(), 0);
                fetchCartEstimate();
            }
        });
        mReviewOrder.setTypeface(mButtonTypeface);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One spinner covers both fetches. Only the payment-profile event and the generic error
        // event stop it, and the cart fetch event does not.
        startProgressSpinner(getString(R.string.loading), getString(R.string.please_wait));
        // Refetching on every resume makes a profile added in PaymentProfileAddActivity appear
        // when the user comes back.
        mPaymentsClient.fetch();
        mCartClient.fetch();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.payment_methods_overview_action_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The result of super is ignored, and true is returned for every item, whether or not it
        // is the add-payment action.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case R.id.action_add_payment:
            launchAddPaymentActivity();
            break;
        }
        return true;
    }
    
    @Subscribe
    public void onGenericApiErrorEvent(GenericApiErrorEvent event) {
        Log.i(TAG, "onGenericApiErrorEvent");
        stopProgressSpinner();
    }

    @Subscribe
    public void onDidFetchPaymentProfilesEvent(DidFetchPaymentProfilesEvent event) {
        Log.i(TAG, "onDidFetchPaymentProfilesEvent");
        stopProgressSpinner();
        // An empty list only shows the add-card label. In this branch the adapter and the
        // selection are left as they were.
        if (event.response.data.isEmpty()) {
          TextView pleasAddCardLabel = (TextView) findViewById(R.id.pleas_add_card);
          pleasAddCardLabel.setVisibility(View.VISIBLE);
        } else {
          TextView pleasAddCardLabel = (TextView) findViewById(R.id.pleas_add_card);
          pleasAddCardLabel.setVisibility(View.GONE);
          PaymentProfile lastProfile = null;
          mAdapter.setItems(event.response.data);
          // Example: with mSelectedPaymentId 42 and profiles with ids 17 and 42, profile 42 is
          // chosen. If 42 is absent, lastProfile stays null, nothing is selected, and the cart's
          // profile is left unchanged.
          if(mSelectedPaymentId>0) {
              for (final PaymentProfile profile : event.response.data) {
                  if (mSelectedPaymentId==profile.id) {
                      lastProfile = profile;
                      break;
                  }
              }
          }else{
            lastProfile = event.response.data.get(0);
          }
          if (lastProfile != null) {
              mSelectedPaymentId = lastProfile.id;
              mAdapter.setProfileId(mSelectedPaymentId);
              // The cart's payment profile is what isReady checks and what the estimate sends.
              mApplication.setShoppingCartPaymentProfile(lastProfile);
              updateReviewOrderButtonState();
          }
          // The adapter is notified after setProfileId so the selected row is redrawn.
          mAdapter.notifyDataSetChanged();
        }
    }

    private void updateReviewOrderButtonState() {
        mReviewOrder.setEnabled(isReady());
    }

    private boolean isReady() {
        // Either fetch may finish first. Both handlers call updateReviewOrderButtonState, so the
        // button turns on after whichever one completes the pair.
        return mCartItems != null && mApplication.getCart().paymentProfile != null;
    }
    
    @Subscribe
    public void onDidFetchShoppingCartEvent(DidFetchShoppingCartEvent event) {
        Log.i(TAG, "onDidFetchShoppingCartEvent");
        mCartItems = event.response.data;
        // The fetched items are copied into the application cart so that the next estimate
        // includes them.
        mApplication.setShoppingCartItemIds(mCartItems);
        updateReviewOrderButtonState();
    }
    
    @Subscribe
    public void onDidEstimateShoppingCartEvent(DidEstimateShoppingCartEvent event) {
        Log.i(TAG, "onDidEstimateShoppingCartEvent");
        stopProgressSpinner();
        Log.i(TAG, "Shopping cart: " + mApplication.getCart().toString());
        // The estimate succeeded, and the review screen is started with an intent that carries no
        // extras.
        launchReviewActivity();
    }

    @Subscribe
    public void onDidEstimateWithPromoCodeShoppingCartEvent(DidEstimateWithPromoCodeShoppingCartEvent event) {
        Log.i(TAG, "onDidEstimateWithPromoCodeShoppingCartEvent");
        stopProgressSpinner();
        // The accepted promotion's description, taken from the response, replaces the input
        // footer.
        appliedPromoCode(event.response.data.promotion.description);
    }
    
    private void appliedPromoCode(String description) {
        // Once the prompt footer is removed, its apply button is gone from the list, so a second
        // code cannot be applied from this screen.
        mListView.removeFooterView(mPromptForPromoCodeView);
        mPromoDescription.setText(description);
        mListView.addFooterView(mDidApplyPromoCodeView, null, false);
        // Marks the application cart as discounted.
        mApplication.shoppingCartAppliedDiscount(true);
        updateReviewOrderButtonState();
    }

    @Subscribe
    public void onDidFailEstimateShoppingCartEvent(DidFailEstimateShoppingCartEvent event) {
        Log.i(TAG, "onDidFailEstimateShoppingCartEvent");
        stopProgressSpinner();
        // Only the first base error is shown. With no errors at all, or no readable answer, the
        // spinner stops and nothing else changes.
        if (event.response != null && event.response.errors != null && event.response.errors.base != null && !event.response.errors.base.isEmpty()) {
            final String errorReason = event.response.errors.base.get(0);
            showAlertDialog(errorReason);
            // The server's message is compared with a local string resource. On a match, the field
            // is cleared, a red hint is shown, and the discount code is dropped from the cart so
            // later estimates don't send it. Any other error resets the hint to its gray default.
            if (errorReason.equals(getString(R.string.invalid_promo_code))) {
                mPromoCode.setText("");
                mPromoCode.setHintTextColor(mInvalidLabelColor);
                mPromoCode.setHint(getString(R.string.invalid_promotion_code));
                mApplication.setShoppingCartDiscountCode(null);
            } else {
                mPromoCode.setHintTextColor(mValidLabelColor);
                mPromoCode.setHint(getString(R.string.optional_promo_code));
            }
        }
    }

    private void launchReviewActivity() {
        final Intent intent = new Intent(getApplicationContext(), ShoppingCartReviewOrderActivity.class);
        startActivity(intent);
    }

    /**
     * This runs before onResume, so the new id is in place when the refetched profiles pick the
     * selection.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult: ");
        if (data != null) {
            Log.i(TAG, "data: " + data.toString());
        }
        if (resultCode == RESULT_OK) {
            Log.i(TAG, String.format("RESULT_OK: resultCode=%d, requestCode=%d", resultCode, requestCode));
            if (requestCode == Constants.CREATED_PAYMENT_PROFILE) {
                // data is read here without a null check. A missing extra yields 0, which makes
                // the next profile fetch pick the first profile.
                mSelectedPaymentId = data.getIntExtra(Constants.PAYMENT_ID, 0);
                Log.i(TAG, "Created payment: id = " + mSelectedPaymentId);
            }
            // A profile chosen elsewhere is handled the same way as a newly created one: only the
            // selected id changes.
            if (requestCode == Constants.CHOOSED_PAYMENT_PROFILE) {
                mSelectedPaymentId = data.getIntExtra(Constants.PAYMENT_ID, 0);
                Log.i(TAG, "Choosed payment: id = " + mSelectedPaymentId);
            }
        } else {
            Log.i(TAG, String.format("resultCode NOT OK = %d", resultCode));
        }
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The footer is not selectable, so the position always indexes a profile in the adapter.
        final PaymentProfile profile = (PaymentProfile) mAdapter.getItem(position);
        // The tapped profile goes into the cart first, so the isReady check below sees it.
        mApplication.setShoppingCartPaymentProfile(profile);
        mSelectedPaymentId = profile.id;
        mAdapter.setProfileId(profile.id);
        mAdapter.notifyDataSetChanged();
        updateReviewOrderButtonState();
        Log.i(TAG, "Cart changed (payment): " + mApplication.getCart().toString());
    }

    private void fetchCartEstimate() {
        Log.i(TAG, "Shopping cart: " + mApplication.getCart().toString());
        startProgressSpinner(getString(R.string.reviewing_order), getString(R.string.please_wait));
        // The result comes back as either DidEstimateShoppingCartEvent or
        // DidFailEstimateShoppingCartEvent.
        mCartClient.estimate(mApplication.getCart());
    }

    private void applyPromoCode() {
        startProgressSpinner(getString(R.string.applying_promotional_code), getString(R.string.please_wait));
        // The typed code is stored in the cart before the request, because the estimate reads the
        // code from the cart.
        mApplication.setShoppingCartDiscountCode(mPromoCode.getText().toString());
        mCartClient.estimateWithPromoCode(mApplication.getCart());
    }

    private void launchAddPaymentActivity() {
        final Intent intent = new Intent(getApplicationContext(), PaymentProfileAddActivity.class);
        startActivityForResult(intent, Constants.CREATED_PAYMENT_PROFILE);
    }
    
    /**
     * The view passed to the constructor is ignored; every change goes through
     * updateApplyPromoButtonState.
     */
    private class GenericTextWatcher implements TextWatcher {
        @SuppressWarnings("unused")
        private GenericTextWatcher(final View view) {}

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Only the final text matters, so only afterTextChanged does any work.
         */
        public void afterTextChanged(Editable s) {
            updateApplyPromoButtonState();
        }
    }

    private void updateApplyPromoButtonState() {
        mApplyPromoCode.setEnabled(isPromoCodeValid());
    }

    private boolean isPromoCodeValid() {
        // The apply button is enabled only when TextUtil.isBlank reports that the field's text is
        // not blank.
        return !TextUtil.isBlank(mPromoCode.getText().toString());
    }

    /**
     * Assigned when the activity is created, so the field is already set when onCreate attaches it
     * to the apply button.
     */
    View.OnClickListener mApplyPromoCodeListener = new View.OnClickListener() {

        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPromoCode.getWindowToken(), 0);
            mApplication.setShoppingCartDiscountCode(mPromoCode.getText().toString());
            applyPromoCode();
        }
    };

    /**
     * The server's error text becomes the message under a fixed title. The dialog is shown at once
     * and is not kept.
     */
    private void showAlertDialog(final String errorMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setTitle(getString(R.string.something_wrong));
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
