/*
 * Covers the payment info screen of checkout. It lists saved cards with the chosen one checked and
 * has a promo footer as the list's last row. Review order is enabled only when a card is chosen.
 * open prepares the cart as the shipping screen leaves it, saves two cards and starts the
 * activity. row, checked and applyPromoCode then read that activity's list through its adapter.
 * The controller is kept so a card added from the menu can be returned through a paused and
 * resumed lifecycle.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.ShippingMethod;
import com.ralrevik.api.model.UserAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ShoppingCartPaymentInfoActivityTest extends ShopTestCase {

    private ActivityController<ShoppingCartPaymentInfoActivity> controller;
    private ShoppingCartPaymentInfoActivity activity;
    private ListView list;
    /**
     * These are the server ids returned by savedCard. The tests compare them with the cart's
     * paymentProfile id.
     */
    private int visa;
    private int mastercard;

    /** The state the shipping screen leaves: items, the cart's address and method; and two cards. */
    private void open() throws Exception {
        UserAddress home = shippingChosen();
        visa = savedCard(home.id, "4111111111111111");
        mastercard = savedCard(home.id, "5555555555554444");
        start();
        // The button turns on once the cards have loaded and one is chosen. The tests start only
        // after that.
        waitFor(() -> activity.findViewById(R.id.review_order).isEnabled());
    }

    /** Puts an item in the cart and sets the cart's address and shipping method; returns the address. */
    private UserAddress shippingChosen() throws Exception {
        cartItem(1011, 1);
        UserAddress home = savedAddress("Grace", "CA");
        app.setShoppingCartAddress(home);
        // The shipping method is built locally with only an id, not fetched from the server.
        ShippingMethod standard = new ShippingMethod();
        standard.id = 1;
        app.setShoppingCartShippingMethod(standard);
        return home;
    }

    private void start() {
        controller = Robolectric.buildActivity(ShoppingCartPaymentInfoActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.list_view);
    }

    private View row(int position) {
        // A null convertView gives a freshly bound row on each call, so checks see the adapter's
        // current state rather than a stale on-screen view.
        return list.getAdapter().getView(position, null, list);
    }

    private void applyPromoCode(String code) {
        // The promo footer is always the adapter's last position, after every card row.
        View input = row(list.getAdapter().getCount() - 1);
        ((EditText) input.findViewById(R.id.promo_code)).setText(code);
        assertTrue(input.findViewById(R.id.apply_promo_code).isEnabled());
        input.findViewById(R.id.apply_promo_code).performClick();
    }

    private boolean checked(int position) {
        return row(position).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheCardsWithTheChosenOneCheckedATapOrANewCardChoosesAnother() throws Exception {
        open();
        // Rows follow the order the cards were saved in, labelled by their last four digits. The
        // first card is chosen by default and becomes the cart's payment profile.
        assertEquals("Card ending in 1111", ((TextView) row(0).findViewById(R.id.payment_profile)).getText().toString());
        assertEquals("Card ending in 4444", ((TextView) row(1).findViewById(R.id.payment_profile)).getText().toString());
        assertTrue(checked(0));
        assertEquals(visa, app.getCart().paymentProfile.id);

        shadowOf(list).performItemClick(1);
        assertFalse(checked(0));
        assertTrue(checked(1));
        assertEquals(mastercard, app.getCart().paymentProfile.id);

        // The handler only records the intent for the add-card screen. The card is saved on the
        // server below, as that screen would, and returned under "paymentId".
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add_payment));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentProfileAddActivity.class.getName(), add.getComponent().getClassName());
        int amex = savedCard(app.getCart().address.id, "378282246310005");
        controller.pause();
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("paymentId", amex));
        controller.resume();
        // Three cards plus the promo footer make 4 rows. The new card must also become the cart's
        // payment profile.
        waitFor(() -> list.getAdapter().getCount() == 4 && app.getCart().paymentProfile.id == amex);
        // The new card sits at position 2, and the previously chosen card at 1 loses its
        // checkmark.
        assertTrue(checked(2));
        assertFalse(checked(1));
    }

    @Test
    public void aKnownPromoCodeShowsThePromotionAndReviewOrderOpensTheReview() throws Exception {
        open();
        // A tap on either promo footer is no card choice.
        assertFalse(list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));
        applyPromoCode("SAVE10");
        waitFor(() -> app.getCart().appliedDiscount);
        // After the code is accepted, the last row becomes the applied-promotion footer, and it
        // stays disabled too.
        assertFalse(list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));

        View applied = row(list.getAdapter().getCount() - 1);
        assertEquals("10% off your order", ((TextView) applied.findViewById(R.id.promo_description)).getText().toString());
        assertEquals("SAVE10", app.getCart().discountCode);

        activity.findViewById(R.id.review_order).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartReviewOrderActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPromoCodeWithNoCardYetLeavesReviewOrderOff() throws Exception {
        // No cards are saved here, so the screen shows its add-a-card message instead of card
        // rows.
        shippingChosen();
        start();
        waitFor(() -> activity.findViewById(R.id.pleas_add_card).getVisibility() == View.VISIBLE
            && app.getCart().cartItemIds.size() == 1);
        applyPromoCode("SAVE10");
        waitFor(() -> app.getCart().appliedDiscount);

        // An applied discount alone does not enable review order when no card is chosen.
        assertFalse(activity.findViewById(R.id.review_order).isEnabled());
    }

    @Test
    public void aReviewWithNoServerStopsTheSpinnerAndStays() throws Exception {
        open();
        server.stop();
        activity.findViewById(R.id.review_order).performClick();
        // The dialog is captured right after the click as the review spinner, and the test then
        // waits for it to be dismissed. No next screen may start.
        Dialog reviewing = ShadowDialog.getLatestDialog();
        waitFor(() -> !reviewing.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownPromoCodeShowsTheServersMessageAndClearsTheField() throws Exception {
        open();
        applyPromoCode("BOGUS");
        // The progress dialog also counts as an AlertDialog, so the wait skips it until the error
        // alert appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("That promo code is not valid.", shadowOf(alert).getMessage().toString());
        EditText code = (EditText) row(list.getAdapter().getCount() - 1).findViewById(R.id.promo_code);
        // The rejected code is cleared from the field, the field's hint is replaced by
        // invalid_promotion_code, and the cart keeps no discount code.
        assertEquals("", code.getText().toString());
        assertEquals(app.getString(R.string.invalid_promotion_code), code.getHint().toString());
        assertNull(app.getCart().discountCode);
    }
}
