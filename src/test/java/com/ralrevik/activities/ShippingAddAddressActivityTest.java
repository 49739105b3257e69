/*
 * Covers the add-address form. Filling it enables the add button, and the server validates the
 * entry and may suggest a normalized form in a dialog fragment tagged "validationPrompt". Choosing
 * use_this saves the suggestion, dont_change saves the text as typed, and cancel saves nothing.
 * fill opens a fresh activity and stores it with its controller in the fields. prompt and created
 * then read those fields, so fill must run first, and activity must be reassigned after a
 * recreate.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.UserAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ShippingAddAddressActivityTest extends ShopTestCase {

    /**
     * The controller is kept so a test can recreate the activity, which mimics a screen rotation,
     * and then pick up the new instance.
     */
    private ActivityController<ShippingAddAddressActivity> controller;
    private ShippingAddAddressActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the form and fills it in, the state chosen by its abbreviation. */
    private Button fill(String line1, String state, String zip) {
        // Each call builds a new activity and replaces both fields, so a test calls fill once.
        controller = Robolectric.buildActivity(ShippingAddAddressActivity.class).setup();
        activity = controller.get();
        Button add = (Button) activity.findViewById(R.id.add_address);
        // The button starts disabled on the empty form.
        assertFalse(add.isEnabled());
        type(R.id.first_name, "grace");
        type(R.id.last_name, "hopper");
        type(R.id.line_1, line1);
        type(R.id.line_2, "apt 4");
        type(R.id.city, "new york");
        type(R.id.zip, zip);
        ((Spinner) activity.findViewById(R.id.us_state)).setSelection(
            Arrays.asList(app.getResources().getStringArray(R.array.us_states_abbreviations)).indexOf(state));
        // Idling lets the spinner's posted selection callback run, so the button's enabled state
        // already reflects the chosen state.
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    private DialogFragment prompt() throws Exception {
        // The prompt is found by its tag. waitFor is needed because the validation request
        // finishes asynchronously.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("validationPrompt") != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("validationPrompt");
    }

    private UserAddress created() throws Exception {
        // The activity finishes only after the address has been created. It returns RESULT_OK with
        // the address as a parcelable extra.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserAddress address = shadowOf(activity).getResultIntent().getParcelableExtra("address");
        // The new address must also have become the cart's address and be the first one the server
        // lists.
        assertEquals(address.id, app.getCart().address.id);
        assertEquals(address.id, send("GET", "/api/v2/addresses", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt());
        return address;
    }

    @Test
    public void enablesOnAValidFormAndCreatesTheServersSuggestionWhenUsed() throws Exception {
        Button add = fill("12 main street", "NY", "10001");
        assertTrue(add.isEnabled());
        // A city of only a space disables the button, so blank input counts as empty.
        type(R.id.city, " ");
        assertFalse(add.isEnabled());
        type(R.id.city, "new york");
        assertTrue(add.isEnabled());

        add.performClick();
        DialogFragment prompt = prompt();
        // The suggestion is capitalized and abbreviated: "grace hopper" becomes "Grace Hopper",
        // and "12 main street" plus "apt 4" becomes "12 Main St Apt 4" on one prompt line.
        assertEquals("Grace Hopper", ((TextView) prompt.getDialog().findViewById(R.id.name)).getText().toString());
        assertEquals("12 Main St Apt 4", ((TextView) prompt.getDialog().findViewById(R.id.line1)).getText().toString());
        assertEquals("New York NY 10001 US", ((TextView) prompt.getDialog().findViewById(R.id.line2)).getText().toString());
        prompt.getDialog().findViewById(R.id.use_this).performClick();

        UserAddress address = created();
        // The saved line1 has no "Apt 4", so the prompt joins the two address lines only for
        // display.
        assertEquals("12 Main St", address.line1);
        assertEquals("Grace Hopper", address.name);
    }

    @Test
    public void theSuggestionCanStillBeUsedAfterTheScreenTurns() throws Exception {
        fill("12 main street", "NY", "10001").performClick();
        prompt();
        // recreate() destroys the activity and builds a new one. The fragment manager restores the
        // prompt into it, and its use_this button must still work there.
        activity = controller.recreate().get();
        prompt().getDialog().findViewById(R.id.use_this).performClick();

        assertEquals("12 Main St", created().line1);
    }

    @Test
    public void cancelCreatesNothingAndDontChangeCreatesTheAddressAsTyped() throws Exception {
        Button add = fill("12 main street", "NY", "10001");
        add.performClick();
        // Cancel must remove the prompt, create nothing and leave the form open, so the same
        // button can be pressed again below.
        prompt().getDialog().findViewById(R.id.cancel).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("validationPrompt") == null);
        assertEquals(0, send("GET", "/api/v2/addresses", null).getAsJsonArray("data").size());
        assertFalse(activity.isFinishing());

        add.performClick();
        prompt().getDialog().findViewById(R.id.dont_change).performClick();

        // dont_change keeps the lowercase text as typed.
        assertEquals("12 main street", created().line1);
    }

    @Test
    public void withNoServerTheSpinnerStopsAndSaysSo() throws Exception {
        Button add = fill("12 main street", "NY", "10001");
        // The server stops after the form is filled, so only the validation request after the
        // click fails.
        server.stop();
        add.performClick();
        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedValidationCreatesTheAddressAsTyped() throws Exception {
        // The zip "ABCDE" makes validation fail. The address is then created as typed and no
        // prompt is shown.
        fill("12 main street", "NY", "ABCDE").performClick();

        UserAddress address = created();
        assertEquals("ABCDE", address.zip);
        assertNull(activity.getFragmentManager().findFragmentByTag("validationPrompt"));
    }
}
