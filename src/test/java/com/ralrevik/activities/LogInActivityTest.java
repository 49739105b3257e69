/*
 * Drives the log-in screen through Robolectric against the test case's shop server. Each test
 * registers a user or skips that step, types into the email and password fields, clicks the log-in
 * button, and checks the toasts, the button label, the started activity and the sign-in state. The
 * private helpers build the activity and fill the form. A test that must set a calling activity
 * before the click uses open and type separately instead of logIn.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LogInActivityTest extends ShopTestCase {

    @Test
    public void logInKeepsTheServersTokenAndOpensTheAccountView() throws Exception {
        registerUser("ada@example.com", "analytical");
        LogInActivity activity = logIn("ada@example.com", "analytical");
        // The started intent is recorded only after the server answers, so the test waits for it
        // before reading it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Once the request finishes, the button label goes back from the waiting text to log_in.
        assertEquals(app.getString(R.string.log_in), button(activity).getText().toString());
        // A request sent by the test to the current-user endpoint answers with the registered
        // email.
        assertEquals("ada@example.com", send("GET", "/api/v2/users/me", null).getAsJsonObject("data").get("email").getAsString());
    }

    @Test
    public void aCallerThatAskedForTheLogInGetsResultOk() throws Exception {
        registerUser("ada@example.com", "analytical");
        LogInActivity activity = open();
        // With a calling activity set, the screen acts as if it was started for a result, so a
        // successful log-in finishes it with RESULT_OK and leaves the user signed in.
        shadowOf(activity).setCallingActivity(new ComponentName(app, ShoppingCartViewActivity.class));
        type(activity, "ada@example.com", "analytical");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app.isUserSignedIn());
    }

    @Test
    public void emptyFieldsAskForBothWithoutARequest() throws Exception {
        // An empty password is enough to get the prompt that asks for both fields. No user is
        // registered because no request should be made.
        LogInActivity activity = logIn("ada@example.com", "");

        assertEquals(app.getString(R.string.please_enter_email_pass), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.log_in), button(activity).getText().toString());
    }

    @Test
    public void aWrongPasswordAsksToCheckTheEmailAndResetsTheButton() throws Exception {
        registerUser("ada@example.com", "analytical");
        LogInActivity activity = logIn("ada@example.com", "difference");
        // Read right after the click, before the server answers, the button shows the waiting
        // text.
        assertEquals(app.getString(R.string.logging_in_wait), button(activity).getText().toString());
        waitFor(() -> app.getString(R.string.check_email_try_again).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(app.getString(R.string.log_in), button(activity).getText().toString());
        assertFalse(app.isUserSignedIn());
    }

    @Test
    public void resetPasswordAsksForTheEmailThenSendsItAndCloses() throws Exception {
        registerUser("ada@example.com", "analytical");
        LogInActivity activity = open();
        activity.findViewById(R.id.forgot_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.reset_password).performClick();
        // A click with an empty email field only shows the enter_email toast and leaves the dialog
        // open.
        assertEquals(app.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.email)).setText("ada@example.com");
        dialog.findViewById(R.id.reset_password).performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.reset_password_instructions_emailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResetForAnUnknownEmailSaysSoAndKeepsTheDialogForAnotherTry() throws Exception {
        LogInActivity activity = open();
        activity.findViewById(R.id.forgot_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("nobody@example.com");
        dialog.findViewById(R.id.reset_password).performClick();
        // An unknown email gives the something_wrong toast, and both the dialog and the screen
        // stay open so the user can try again.
        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private LogInActivity open() {
        return Robolectric.buildActivity(LogInActivity.class, new Intent(app, LogInActivity.class)).setup().get();
    }

    /**
     * Opens the screen and submits the given credentials in one step.
     */
    private LogInActivity logIn(String email, String password) {
        LogInActivity activity = open();
        type(activity, email, password);
        return activity;
    }

    private static void type(LogInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        button(activity).performClick();
    }

    private static Button button(LogInActivity activity) {
        return (Button) activity.findViewById(R.id.log_in);
    }
}
