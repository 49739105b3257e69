/*
 * Drives the account screen through its states: the signed-out prompt, the signed-in profile list,
 * logging out, and Facebook sign-in, both on its own and started from the cart's checkout. It also
 * covers failures, with the server stopped or silent, where the spinner must close and a toast
 * must explain. Each screen is opened through open, which records its controller so the @After
 * method can pause it. Rows and labels are read by list position, so the profile's row order is
 * part of what these tests fix.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.Session;
import com.ralrevik.R;
import com.ralrevik.ShopTestCase;

import android.app.Dialog;

import java.net.ServerSocket;
import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountViewActivityTest extends ShopTestCase {

    /**
     * JUnit makes a new test object for each test, so this list holds only the current test's
     * screens.
     */
    private final List<ActivityController<AccountViewActivity>> mOpened = new ArrayList<>();

    /** Pauses the screens (and so their fragments) before the base class takes leftovers off the bus. */
    @After
    public void pauseScreensAndForgetFacebookSession() {
        // JUnit runs this class's @After before the base class's. The screens are therefore paused
        // first, and the base class only has to clean up what is left.
        for (ActivityController<AccountViewActivity> controller : mOpened) controller.pause();
        // The active Facebook session is static; clearing it keeps one test's sign-in out of the
        // next test.
        Session.setActiveSession(null);
    }

    @Test
    public void signedOutThePromptOpensSignUpAndLogIn() throws Exception {
        AccountViewActivity activity = open(new Intent(app, AccountViewActivity.class));

        activity.findViewById(R.id.sign_up_via_email).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // intent from the second click.
        assertEquals(RegisterUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.already_member).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInTheProfileShowsTheUserAndItsRowsOpenTheirPages() throws Exception {
        signIn("ada@example.com", "analytical");
        AccountViewActivity activity = open(new Intent(app, AccountViewActivity.class));
        ListView list = profileList(activity);

        // Row 1 holds the name and email and row 2 an amount; a fresh user is expected to show
        // $0.00.
        assertEquals("Ada Lovelace", label(list, 1, R.id.left_label));
        assertEquals("ada@example.com", label(list, 1, R.id.right_label));
        assertEquals("$0.00", label(list, 2, R.id.right_label));
        // Row 9 is expected to read "1.0"; adding or moving rows breaks these index checks.
        assertEquals("1.0", label(list, 9, R.id.right_label));

        // Row 3 opens the url_submit_invention address with ACTION_VIEW, which hands it to
        // whatever app views that URL.
        shadowOf(list).performItemClick(3);
        Intent submit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, submit.getAction());
        assertEquals(app.getString(R.string.url_submit_invention), submit.getDataString());
        shadowOf(list).performItemClick(5);
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Row 7 passes its address in the "url" extra, the one WebViewActivity reads in onCreate.
        shadowOf(list).performItemClick(7);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.url_terms_and_conditions), terms.getStringExtra("url"));
        shadowOf(list).performItemClick(8);
        assertEquals(DisplayLegalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSessionAndBringsThePromptBack() throws Exception {
        signIn("ada@example.com", "analytical");
        AccountViewActivity activity = open(new Intent(app, AccountViewActivity.class));
        // Waits for the profile first, so the log out acts on a screen that has finished loading.
        profileList(activity);

        shadowOf(activity).clickMenuItem(R.id.log_out);
        // The first wait checks the app state and the second the view; the prompt's Facebook
        // button only appears once the screen has swapped back.
        waitFor(() -> !app.isUserSignedIn());
        waitFor(() -> activity.findViewById(R.id.connect_with_facebook) != null);

        // A second log out while signed out is expected to leave the prompt in place.
        shadowOf(activity).clickMenuItem(R.id.log_out);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.connect_with_facebook));
    }

    @Test
    public void connectWithFacebookSignsInAndShowsTheProfile() throws Exception {
        AccountViewActivity activity = open(new Intent(app, AccountViewActivity.class));
        activity.findViewById(R.id.connect_with_facebook).performClick();

        waitFor(() -> app.isUserSignedIn());
        // The token kept by the app must be the one from the Facebook session used for the
        // sign-in.
        assertEquals(Session.getActiveSession().getAccessToken(), app.getFBAccessToken());
        assertEquals("Facebook User", label(profileList(activity), 1, R.id.left_label));
    }

    @Test
    public void aFailedFacebookTokenExchangeSaysTheLogInFailed() throws Exception {
        AccountViewActivity activity = open(new Intent(app, AccountViewActivity.class));
        // With the server stopped before the tap, the request that exchanges the Facebook token
        // fails. The test expects the fail_login toast and no sign-in.
        server.stop();
        activity.findViewById(R.id.connect_with_facebook).performClick();

        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.fail_login)));
        assertFalse(app.isUserSignedIn());
    }

    @Test
    public void connectWithFacebookFromTheCartsCheckoutReturnsToTheCart() throws Exception {
        ActivityController<ShoppingCartViewActivity> cart = Robolectric.buildActivity(ShoppingCartViewActivity.class).setup();
        cart.get().findViewById(R.id.checkout).performClick();
        PopupMenu checkout = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with its connect_with_facebook item, as a tap
        // on that entry would.
        shadowOf(checkout).getOnMenuItemClickListener().onMenuItemClick(checkout.getMenu().findItem(R.id.connect_with_facebook));
        Intent intent = shadowOf(cart.get()).getNextStartedActivity();
        // The cart is paused before the account screen opens, as it would be when the user moves
        // to the next screen.
        cart.pause();

        AccountViewActivity activity = open(intent);
        // Waits until the account screen has started something, which comes after the sign-in
        // finishes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCartViewActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back a cart already in the task, closing the screens
        // above it, rather than stacking a second cart.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(app.isUserSignedIn());
    }

    @Test
    public void turningTheScreenWhileTheProfileLoadsLeavesNoSpinnerBehind() throws Exception {
        signIn("ada@example.com", "analytical");
        // The real server is stopped to free its port for the silent socket below.
        server.stop();
        // A server that takes the request and never answers keeps the profile loading.
        try (ServerSocket silent = new ServerSocket(URI.create(app.getString(R.string.api_endpoint)).getPort())) {
            open(new Intent(app, AccountViewActivity.class));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Index 0 is this test's only screen. recreate destroys it and builds it again, and
            // the old spinner is expected to be closed and not left on screen.
            mOpened.get(0).recreate();
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void aProfileOrLogOutThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        signIn("ada@example.com", "analytical");
        AccountViewActivity activity = open(new Intent(app, AccountViewActivity.class));
        profileList(activity);
        // Stopping the server after the profile has loaded makes only the log out fail. The test
        // expects the something_wrong toast, a closed spinner, and a user still signed in.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.log_out);
        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.isUserSignedIn());

        // After the reset the latest toast text is cleared, so the next wait can only pass on a
        // new toast from the failed profile fetch.
        ShadowToast.reset();
        open(new Intent(app, AccountViewActivity.class));
        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private AccountViewActivity open(Intent intent) {
        // setup takes the screen through create, start and resume. The controller is kept so
        // @After and recreate can reach it later.
        mOpened.add(Robolectric.buildActivity(AccountViewActivity.class, intent).setup());
        return mOpened.get(mOpened.size() - 1).get();
    }

    /** The profile's list once the user has been fetched. */
    private ListView profileList(AccountViewActivity activity) throws Exception {
        // The list may not exist yet while the profile loads; the row 1 email label being filled
        // is taken as the sign that the fetch has finished.
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            return list != null && !label(list, 1, R.id.right_label).isEmpty();
        });
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String label(ListView list, int position, int id) {
        // Builds a fresh row from the adapter, with no view to reuse, rather than reading a child
        // of the ListView, so rows scrolled off screen can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
