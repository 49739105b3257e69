/*
 * Covers the order review screen. readyCart builds the cart through the stub server the way the
 * earlier checkout screens leave it. The screen then asks for an estimate that fills the address,
 * shipping, card and total rows. Placing a guest's order asks for an email, then finishes, opens
 * the completed screen and clears the cart's address and items. A failed estimate or a failed
 * order toasts something_wrong and dismisses the spinner, and a failed order leaves the cart
 * intact.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.PaymentProfile;
import com.ralrevik.api.model.ShippingMethod;
import com.ralrevik.api.model.UserAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingCartReviewOrderActivityTest extends ShopTestCase {

    private ShoppingCartReviewOrderActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cart as the earlier checkout screens leave it: items, address, method and card. */
    private void readyCart() throws Exception {
        // The returned cart item id is used in the shipping options query below and is also added
        // to the cart's item ids.
        int item = cartItem(1011, 2);
        UserAddress home = savedAddress("Grace", "CA");
        app.setShoppingCartAddress(home);
        // The first shipping option the server offers for this address and item is parsed with
        // fromJson and set as the cart's method.
        app.setShoppingCartShippingMethod(fromJson(send("GET", "/api/v2/shipping_options?address_id=" + home.id
            + "&cart_item_ids=" + item, null).getAsJsonArray("data").get(0), ShippingMethod.class));
        savedCard(home.id, "4111111111111111");
        // The card just saved is read back as the first payment profile and set on the cart.
        app.setShoppingCartPaymentProfile(fromJson(send("GET", "/api/v2/payment_profiles", null).getAsJsonArray("data").get(0), PaymentProfile.class));
        app.getCart().cartItemIds.add(item);
    }

    @Test
    public void showsTheEstimateAndPlacesAGuestsOrderAfterAskingForAnEmail() throws Exception {
        readyCart();
        app.setShoppingCartDiscountCode("SAVE10");
        // Marking the cart as a guest's is what makes place order ask for an email first.
        app.getCart().isGuest = true;

        activity = Robolectric.buildActivity(ShoppingCartReviewOrderActivity.class).setup().get();
        // The total stays empty until the estimate returns, so waiting on it ensures every row has
        // been filled.
        waitFor(() -> !text(R.id.total_value).isEmpty());

        assertEquals("Grace Tester", text(R.id.ship_to_line_1));
        assertEquals("1 Main St", text(R.id.ship_to_line_2));
        assertEquals("Springfield, CA 90001", text(R.id.ship_to_line_3));
        assertEquals("Shipping: Standard (5-7 business days)", text(R.id.ship_to_shipping_summary));
        assertEquals("Card ending in 1111", text(R.id.payment_card_info));
        // List price 2 x 34.99; 2 x 27.99 = 55.98 less 10% is 50.38; CA tax 7.25% is 3.65; shipping free over $50.
        assertEquals("Subtotal (2 items)", text(R.id.subtotal_label));
        assertEquals("$69.98", text(R.id.subtotal_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.savings_row).getVisibility());
        // The savings are the subtotal minus the discounted price: 69.98 - 50.38 = 19.60.
        assertEquals("-$19.60", text(R.id.savings_value));
        assertEquals("$3.65", text(R.id.tax_value));
        assertEquals("$0.00", text(R.id.shipping_value));
        // The total is the discounted price plus tax plus shipping: 50.38 + 3.65 + 0.00 = 54.03.
        assertEquals("$54.03", text(R.id.total_value));

        ((CheckBox) activity.findViewById(R.id.sign_up_for_newsletter)).setChecked(true);
        activity.findViewById(R.id.place_order).performClick();
        // The guest prompt is an AlertDialog whose custom view is an EditText for the email. The
        // positive button submits it.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.send_receipt_tracking), shadowOf(prompt).getMessage().toString());
        ((EditText) shadowOf(prompt).getView()).setText("grace@example.com");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(activity::isFinishing);
        assertEquals(ShoppingCartOrderCompletedActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A placed order clears the cart's address and item ids.
        assertNull(app.getCart().address);
        assertTrue(app.getCart().cartItemIds.isEmpty());
    }

    @Test
    public void anEstimateThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        readyCart();
        // The server is stopped before the screen opens, so it is the estimate request that fails.
        server.stop();
        Robolectric.buildActivity(ShoppingCartReviewOrderActivity.class).setup();
        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOrderThatFailsLeavesTheReviewOpenAndSaysSo() throws Exception {
        readyCart();
        activity = Robolectric.buildActivity(ShoppingCartReviewOrderActivity.class).setup().get();
        waitFor(() -> !text(R.id.total_value).isEmpty());
        // The server stops only after the estimate has filled the screen, so only placing the
        // order fails.
        server.stop();
        activity.findViewById(R.id.place_order).performClick();

        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // The cart's items are kept after the failure, so the order can be placed again.
        assertFalse(app.getCart().cartItemIds.isEmpty());
    }
}
