/*
 * Shows the final order review for the application's shopping cart and submits the order. Each
 * time the screen resumes, it asks the cart client for an estimate. The estimate event stores the
 * result and fills the shipping, payment and price rows from both the cart and the estimate.
 * Tapping the order button submits at once, or for guest carts first asks for an email in a
 * dialog. A successful order event clears the cart, opens the completion screen and closes this
 * one, while failure events stop the spinner and show a toast.
 */
package com.ralrevik.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.clients.ShoppingCartClient;
import com.ralrevik.api.model.Estimate;
import com.ralrevik.api.requests.ShoppingCartOrderBody;
import com.ralrevik.events.DidEstimateShoppingCartEvent;
import com.ralrevik.events.DidFailEstimateShoppingCartEvent;
import com.ralrevik.events.DidPlaceOrderShoppingCartEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.FontUtil;
import com.squareup.otto.Subscribe;

public class ShoppingCartReviewOrderActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShoppingCartReviewOrderActivity";

	private QuirkyApplication mApplication;

	private Typeface mSectionHeaderTypeface;
	private Typeface mBodyTypeface;
	private Typeface mBoldTypeface;

	private TextView mShipToLabel;
	private TextView mShipToLine1;
	private TextView mShipToLine2;
	private TextView mShipToLine3;
	private TextView mShipToSummary;

	private TextView mPaymentLabel;
	private TextView mPaymentCardInfo;

	private LinearLayout mSubtotalRow;
	private TextView mSubtotalLabel;
	private TextView mSubtotalValue;

	private LinearLayout mSavingsRow;
	private TextView mSavingsLabel;
	private TextView mSavingsValue;

	private LinearLayout mTaxRow;
	private TextView mTaxLabel;
	private TextView mTaxValue;

	private LinearLayout mShippingRow;
	private TextView mShippingLabel;
	private TextView mShippingValue;

	private LinearLayout mTotalRow;
	private TextView mTotalLabel;
	private TextView mTotalValue;

	private CheckBox mOptIn;
	private Button mPlaceOrder;

	/**
	 * Set only by the guest email dialog and kept for the life of the activity, so a second
	 * attempt after an error reuses the address already typed.
	 */
	private String mGuestEmail;

	/**
	 * Divisor that turns integer cent amounts into dollars; each use casts it to double first,
	 * since 1999 / 100 in int arithmetic would give 19 and drop the cents.
	 */
	private static int CENTS_IN_DOLLAR = 100;

	private ShoppingCartClient mCartClient;

	/**
	 * Null until the first estimate event arrives; updateUi dereferences it, so updateUi must only
	 * run after that event has set it.
	 */
	private Estimate mEstimate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.review_order);
		actionBar.setTitle(getString(R.string.review_order));

		this.mApplication = (QuirkyApplication) getApplication();

		// Results of this client's calls come back as bus events handled by the @Subscribe methods
		// below, not as return values.
		this.mCartClient = new ShoppingCartClient(this.mApplication);

		// Section headers, body text, and the total and button text each get their own face from
		// the font helper.
		this.mSectionHeaderTypeface = FontUtil.getInstance(this).getBookItalicFont();
		this.mBodyTypeface = FontUtil.getInstance(this).getBookFont();
		this.mBoldTypeface = FontUtil.getInstance(this).getBoldFont();

		// Shipping To
		this.mShipToLabel = (TextView) findViewById(R.id.ship_to_label);
		this.mShipToLabel.setTypeface(this.mSectionHeaderTypeface);

		this.mShipToLine1 = (TextView) findViewById(R.id.ship_to_line_1);
		this.mShipToLine1.setTypeface(this.mBodyTypeface);
		
		this.mShipToLine2 = (TextView) findViewById(R.id.ship_to_line_2);
		this.mShipToLine2.setTypeface(this.mBodyTypeface);

		this.mShipToLine3 = (TextView) findViewById(R.id.ship_to_line_3);
		this.mShipToLine3.setTypeface(this.mBodyTypeface);

		this.mShipToSummary = (TextView) findViewById(R.id.ship_to_shipping_summary);
		this.mShipToSummary.setTypeface(this.mBodyTypeface);

		// Payment Info
		this.mPaymentLabel = (TextView) findViewById(R.id.payment_label);
		this.mPaymentLabel.setTypeface(this.mSectionHeaderTypeface);

		this.mPaymentCardInfo = (TextView) findViewById(R.id.payment_card_info);
		this.mPaymentCardInfo.setTypeface(this.mBodyTypeface);

		// Subtotal
		this.mSubtotalRow = (LinearLayout) findViewById(R.id.subtotal_row);
		this.mSubtotalLabel = (TextView) findViewById(R.id.subtotal_label);
		this.mSubtotalValue = (TextView) findViewById(R.id.subtotal_value);

		// Savings
		this.mSavingsRow = (LinearLayout) findViewById(R.id.savings_row);
		this.mSavingsLabel = (TextView) findViewById(R.id.savings_label);
		this.mSavingsValue = (TextView) findViewById(R.id.savings_value);
		
		// Tax
		this.mTaxRow = (LinearLayout) findViewById(R.id.tax_row);
		this.mTaxLabel = (TextView) findViewById(R.id.tax_label);
		this.mTaxValue = (TextView) findViewById(R.id.tax_value);
		
		// Shipping
		this.mShippingRow = (LinearLayout) findViewById(R.id.shipping_row);
		this.mShippingLabel = (TextView) findViewById(R.id.shipping_label);
		this.mShippingValue = (TextView) findViewById(R.id.shipping_value);

		// Total
		this.mTotalRow = (LinearLayout) findViewById(R.id.total_row);
		this.mTotalLabel = (TextView) findViewById(R.id.total_label);
		this.mTotalLabel.setTypeface(this.mBoldTypeface);

		this.mTotalValue = (TextView) findViewById(R.id.total_value);
		this.mTotalValue.setTypeface(this.mBoldTypeface);

		this.mOptIn = (CheckBox) findViewById(R.id.sign_up_for_newsletter);
		this.mPlaceOrder = (Button) findViewById(R.id.place_order);
		// Clicks on the order button go to this activity's onClick, which chooses between the
		// guest email prompt and direct submission.
		this.mPlaceOrder.setOnClickListener(this);
		this.mPlaceOrder.setTypeface(this.mBoldTypeface);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The spinner opened here is closed by the estimate success, estimate failure or generic
		// error handler, whichever event arrives.
		this.startProgressSpinner(getString(R.string.loading), getString(R.string.please_wait));
		// Runs on every resume, not only on creation, so the totals are estimated again whenever
		// the user returns to this screen.
		this.mCartClient.estimate(this.mApplication.getCart());
	}

	@Subscribe
	public void onDidEstimateShoppingCartEvent(DidEstimateShoppingCartEvent event) {
		Log.i(TAG, "onDidEstimateShoppingCartEvent");

		this.stopProgressSpinner();

		// The estimate is stored before redrawing because updateUi reads every price from
		// mEstimate.
		this.mEstimate = event.response.data;
		this.updateUi();
	}

	@Subscribe
	public void onDidPlaceOrderShoppingCartEvent(DidPlaceOrderShoppingCartEvent event) {
		Log.i(TAG, "onDidPlaceOrderShoppingCartEvent");

		this.stopProgressSpinner();
		// The order of steps is: clear the application's cart, open the completion screen, then
		// finish so that Back from there does not return to this review.
		this.mApplication.resetCart();

		Intent i = new Intent(this, ShoppingCartOrderCompletedActivity.class);
		this.startActivity(i);

		this.finish();
	}

	@Subscribe
	public void onDidFailEstimateShoppingCartEvent(DidFailEstimateShoppingCartEvent event) {
		Log.i(TAG, "onDidFailEstimateShoppingCartEvent");
		this.stopProgressSpinner();
		// Leaves mEstimate as it was, so the price rows keep whatever an earlier estimate drew, or
		// their layout defaults if none arrived.
		Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
	}

	@Subscribe
	public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
		Log.i(TAG, "onGenericApiErrorEvent");
		// The order was not placed, so this screen stays and the order can be sent again.
		this.stopProgressSpinner();
		Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		// Guest carts need an email before submission, so they go through the dialog; other carts
		// submit immediately.
		if (mApplication.getCart().isGuest) {
			promptForEmail();
		} else {
			placeOrder();
		}
	}

	private void promptForEmail() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.email_address));
        alert.setMessage(getString(R.string.send_receipt_tracking));

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        alert.setView(input);

        // OK copies the typed text into mGuestEmail without checking it, then submits.
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	mGuestEmail = input.getText().toString();
        	placeOrder();
          }
        });

        // Cancel only closes the dialog, so nothing is submitted and the button can be tapped
        // again.
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Canceled.
          }
        });

        alert.show();
    }
	
	private void placeOrder() {
		ShoppingCartOrderBody order = mApplication.getCart().toShoppingCartOrderBody();
		
		// The body's email is overridden only when the guest dialog has supplied one; otherwise
		// whatever toShoppingCartOrderBody set is kept.
		if (mGuestEmail != null) {
			order.emailAddress = mGuestEmail;
		}
		
		// The checkbox is read at submission time, so its state at the moment of the tap is what
		// gets sent.
		order.optin = mOptIn.isChecked();

		Log.i(TAG, "Order: " + order.toString());

		// This spinner is closed by the place-order success handler or by the generic error
		// handler.
		this.startProgressSpinner(getString(R.string.submitting_order), getString(R.string.please_wait));
		this.mCartClient.place(order);
	}
	
	private void updateUi() {
		this.mShipToLine1.setText(this.mApplication.getCart().address.name);
		
		// Street line is line1, plus a space and line2 when line2 is present; for example "12 Main
		// St" and "Apt 4" give "12 Main St Apt 4".
		StringBuilder line2Builder = new StringBuilder(this.mApplication.getCart().address.line1);
		if (this.mApplication.getCart().address.line2 != null) {
			line2Builder.append(" ").append(this.mApplication.getCart().address.line2);
		}
		this.mShipToLine2.setText(line2Builder.toString());
		
		// City line in the form "City, ST 12345": city, a comma and space, state, a space, then
		// zip.
		StringBuilder line3Builder = new StringBuilder();
		line3Builder.append(this.mApplication.getCart().address.city)
					.append(", ")
					.append(this.mApplication.getCart().address.state);
		line3Builder.append(" ").append(this.mApplication.getCart().address.zip);
		
		this.mShipToLine3.setText(line3Builder.toString());
		this.mShipToSummary.setText(String.format(getString(R.string.shipping_method), this.mApplication.getCart().shippingMethod.description));
		
		this.mPaymentCardInfo.setText(String.format(getString(R.string.card_ending_in), this.mApplication.getCart().paymentProfile.lastFourDigits));
		
		Log.i(TAG, "Estimate = " + this.mEstimate.toString());
		
		String itemsLabel;
		// Exactly one item uses the singular string; any other count, including 0, uses the plural
		// string.
		if (this.mEstimate.totalItems == 1) {
			itemsLabel = getString(R.string.item);
		} else {
			itemsLabel = getString(R.string.items);
		}
		
		this.mSubtotalLabel.setText(String.format("Subtotal (%d %s)", this.mEstimate.totalItems, itemsLabel));
		// Shown in dollars and cents: 1999 cents shows as "$19.99", and 50 cents shows as "$0.50".
		this.mSubtotalValue.setText(String.format("$%.2f", this.mEstimate.subTotalOriginal.cents / (double) CENTS_IN_DOLLAR));
		
		// Savings, tax and shipping rows are optional. Each is shown only when the estimate
		// carries that amount and is set to GONE otherwise, so it takes no space. Savings prints
		// with a leading minus, so 500 cents shows as "-$5.00".
		if (this.mEstimate.subTotalSavings != null) {
			this.mSavingsRow.setVisibility(View.VISIBLE);
			this.mSavingsLabel.setText(getString(R.string.savings));
			this.mSavingsValue.setText(String.format("-$%.2f", this.mEstimate.subTotalSavings.cents / (double) CENTS_IN_DOLLAR));
		} else {
			this.mSavingsRow.setVisibility(View.GONE);
		}
		
		if (this.mEstimate.tax != null) {
			this.mTaxRow.setVisibility(View.VISIBLE);
			this.mTaxLabel.setText(getString(R.string.tax));
			this.mTaxValue.setText(String.format("$%.2f", this.mEstimate.tax.cents / (double) CENTS_IN_DOLLAR));
		} else {
			this.mTaxRow.setVisibility(View.GONE);
		}
		
		if (this.mEstimate.shipping != null) {
			this.mShippingRow.setVisibility(View.VISIBLE);
			this.mShippingLabel.setText(getString(R.string.shipping));
			this.mShippingValue.setText(String.format("$%.2f", this.mEstimate.shipping.cents / (double) CENTS_IN_DOLLAR));
		} else {
			this.mShippingRow.setVisibility(View.GONE);
		}
		
		// Subtotal and total have no null check, so the code expects every estimate to carry both.
		this.mTotalLabel.setText(getString(R.string.total));
		this.mTotalValue.setText(String.format("$%.2f", this.mEstimate.total.cents / (double) CENTS_IN_DOLLAR));
	}
}
