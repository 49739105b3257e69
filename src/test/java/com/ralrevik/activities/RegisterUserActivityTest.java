/*
 * Covers the sign-up screen under Robolectric against the stub server. The register button enables
 * only when all four fields are filled. A successful sign-up logs in and opens the account view,
 * or the cart when the returnTo extra asks for it. Server validation errors appear as dialog
 * items, and failures with no server leave the user signed out. The open and fill helpers build
 * the activity and set all four fields in one call.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralrevik.Constants;
import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidCreateUserEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterUserActivityTest extends ShopTestCase {

    @Test
    public void theButtonEnablesWhenAllIsFilledAndSigningUpLogsInToTheAccountView() throws Exception {
        RegisterUserActivity activity = open(new Intent(app, RegisterUserActivity.class));
        // An empty password is enough to keep the button disabled. The next fill call overwrites
        // every field, this time with a non-empty password.
        fill(activity, "Ada", "Lovelace", "ada@example.com", "");
        assertFalse(activity.findViewById(R.id.register).isEnabled());
        fill(activity, "Ada", "Lovelace", "ada@example.com", "analytical");
        assertTrue(activity.findViewById(R.id.register).isEnabled());

        activity.findViewById(R.id.register).performClick();
        // peekNextStartedActivity leaves the recorded intent in place while polling.
        // getNextStartedActivity on the next line then consumes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AccountViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stub server is asked for the signed-in user. This confirms the account exists and
        // that the name joins the first and last names with a space: "Ada" and "Lovelace" give
        // "Ada Lovelace".
        assertEquals("Ada Lovelace", send("GET", "/api/v2/users/me", null).getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void startedFromTheCartItReturnsToTheCart() throws Exception {
        // The returnTo extra set to Constants.SHOPPING_CART sends the finished sign-up to the cart
        // screen instead of the account view.
        Intent intent = new Intent(app, RegisterUserActivity.class).putExtra("returnTo", Constants.SHOPPING_CART);
        RegisterUserActivity activity = open(intent);
        fill(activity, "Ada", "Lovelace", "ada@example.com", "analytical");
        activity.findViewById(R.id.register).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isUserSignedIn());
    }

    @Test
    public void theServersEmailAndPasswordErrorsShowInADialog() throws Exception {
        // An account with this email is created first so the server rejects the duplicate. The
        // password "short" has 5 characters, under the minimum of 8. That gives two errors,
        // checked in order as the dialog's items.
        registerUser("ada@example.com", "analytical");
        RegisterUserActivity activity = open(new Intent(app, RegisterUserActivity.class));
        fill(activity, "Ada", "Lovelace", "ada@example.com", "short");
        activity.findViewById(R.id.register).performClick();

        // ProgressDialog is a subclass of AlertDialog, so the latest alert dialog is the spinner
        // until the result dialog replaces it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.could_not_sign_up), dialog.getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Email has already been taken.", "Password is too short (minimum is 8 characters)."}, dialog.getItems());
        assertFalse(app.isUserSignedIn());
    }

    @Test
    public void withNoServerTheSignUpDialogSaysItCouldNot() throws Exception {
        server.stop();
        RegisterUserActivity activity = open(new Intent(app, RegisterUserActivity.class));
        fill(activity, "Ada", "Lovelace", "ada@example.com", "analytical");
        activity.findViewById(R.id.register).performClick();

        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.could_not_sign_up), dialog.getTitle().toString());
        // With no server to answer, the dialog has only its title and no error items.
        assertEquals(0, dialog.getItems().length);
    }

    /** The account now exists; the log-in that follows finds no server. */
    @Subscribe
    public void onDidCreateUserEvent(DidCreateUserEvent event) {
        server.stop();
    }

    @Test
    public void aLogInThatFailsAfterSigningUpStopsTheSpinnerAndSaysSo() throws Exception {
        // While registered, onDidCreateUserEvent stops the server as soon as the account is
        // created. Only the log-in step that follows fails.
        BusProvider.getInstance().register(this);
        RegisterUserActivity activity = open(new Intent(app, RegisterUserActivity.class));
        fill(activity, "Ada", "Lovelace", "ada@example.com", "analytical");
        activity.findViewById(R.id.register).performClick();
        waitFor(() -> app.getString(R.string.fail_login).equals(ShadowToast.getTextOfLatestToast()));
        BusProvider.getInstance().unregister(this);

        // After the failed log-in, the spinner must be dismissed, the user must still be signed
        // out and no next screen may be started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.isUserSignedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static RegisterUserActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready for
        // fill.
        return Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
    }

    private static void fill(RegisterUserActivity activity, String first, String last, String email, String password) {
        ((EditText) activity.findViewById(R.id.first_name)).setText(first);
        ((EditText) activity.findViewById(R.id.last_name)).setText(last);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }
}
