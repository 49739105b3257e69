/*
 * Tests adding a payment card. The add button is enabled only for a number that passes the Luhn
 * check while a security code is present. Server-side errors appear in an alert, and success
 * returns the new card id and stores it on the cart. The cart's shipping address must be set
 * before launch, since without it the screen closes at once.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentProfileAddActivityTest extends ShopTestCase {

    private PaymentProfileAddActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void enablesForALuhnValidNumberShowsTheServersErrorsAndReturnsTheNewCardAsChosen() throws Exception {
        app.setShoppingCartAddress(savedAddress("Grace", "CA"));
        activity = Robolectric.buildActivity(PaymentProfileAddActivity.class).setup().get();
        Button add = (Button) activity.findViewById(R.id.add_payment);
        ((Spinner) activity.findViewById(R.id.expiration_month)).setSelection(11);
        // Idling the main looper lets the spinner's selection callback run before the button state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isEnabled());

        // The last digit 2 fails the Luhn check, so the button stays off even with a security
        // code.
        type(R.id.card_number, "4111 1111 1111 1112");
        type(R.id.security_code, "12");
        assertFalse(add.isEnabled());
        type(R.id.card_number, "4111 1111 1111 1111");
        assertTrue(add.isEnabled());
        // Clearing the security code disables the button again.
        type(R.id.security_code, "");
        assertFalse(add.isEnabled());
        type(R.id.security_code, "12");

        add.performClick();
        // ProgressDialog is itself an AlertDialog, so the wait skips it to reach the server's
        // error dialog. A two-digit code passes the client checks but not the server's.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Security code must be 3 or 4 digits.",
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(R.id.security_code, "123");
        add.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result's paymentId matches the profile chosen on the cart and the first profile the
        // server lists.
        int id = shadowOf(activity).getResultIntent().getIntExtra("paymentId", 0);
        assertEquals(id, app.getCart().paymentProfile.id);
        assertEquals("1111", app.getCart().paymentProfile.lastFourDigits);
        assertEquals(id, send("GET", "/api/v2/payment_profiles", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void withNoServerItSaysTheCardCouldNotBeAdded() throws Exception {
        app.setShoppingCartAddress(savedAddress("Grace", "CA"));
        activity = Robolectric.buildActivity(PaymentProfileAddActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.expiration_month)).setSelection(11);
        type(R.id.card_number, "4111 1111 1111 1111");
        type(R.id.security_code, "123");
        // The server stops only after the form is valid, so the click sends a request that fails,
        // and the screen stays open.
        server.stop();
        activity.findViewById(R.id.add_payment).performClick();

        waitFor(() -> app.getString(R.string.fail_add_card).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAnAddressItSaysSoAndCloses() {
        activity = Robolectric.buildActivity(PaymentProfileAddActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.could_not_load_address), ShadowToast.getTextOfLatestToast());
    }
}
