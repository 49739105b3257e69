/*
 * Exercises the cart screen end to end: listing items and their subtotal, changing a quantity
 * through a dialog, removing an item after a confirmation, resetting the cart, and the checkout
 * paths for signed-in, signing-in and guest users. The helper `openCart` builds the activity,
 * keeps its controller so tests can pause and resume it, and waits until the list holds the
 * expected rows. `serverCart` reads the cart back from the server, so tests can check that a
 * change reached it as well as the screen. Failure tests stop the server, then expect a toast, a
 * finished activity and a dismissed spinner.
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
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralrevik.Constants;
import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.services.ResetShoppingCart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartViewActivityTest extends ShopTestCase {

    /**
     * Kept so tests can drive the lifecycle, either pausing and resuming to check what survives or
     * to deliver an activity result.
     */
    private ActivityController<ShoppingCartViewActivity> controller;
    private ListView list;

    /**
     * The adapter holds two rows beyond the cart items. With two items the wait ends at a count of
     * four, and the first item sits at position 1.
     */
    private ShoppingCartViewActivity openCart(int rows) throws Exception {
        controller = Robolectric.buildActivity(ShoppingCartViewActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return controller.get();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the "data" array of the cart as the server now holds it, independent of what the
     * screen shows.
     */
    private JsonArray serverCart() throws Exception {
        return send("GET", "/api/v2/cart_items", null).getAsJsonArray("data");
    }

    @Test
    public void showsItemsAndSubtotalAndSendsTheQuantityChosenInTheDialog() throws Exception {
        // The returned id is kept to check later that the server's first entry is this same item.
        int bank = cartItem(1011, 2);
        cartItem(1041, 1);
        ShoppingCartViewActivity activity = openCart(2);

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pocket Power Bank", text(row, R.id.product_name));
        assertEquals("Graphite", text(row, R.id.sku_name));
        assertEquals("$27.99", text(row, R.id.price));
        assertEquals("2", text(row, R.id.quantity));
        // 2 x 27.99 + 19.99 = 75.97, shown with its cents.
        assertEquals("$75.97", ((TextView) activity.findViewById(R.id.total_price)).getText().toString());

        // Tapping item row 1 opens the quantity dialog under the fragment tag "dialog"; the
        // fragment appears asynchronously, hence the wait.
        shadowOf(list).performItemClick(1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView quantities = (ListView) dialog.getDialog().findViewById(R.id.product_quantity_list_view);
        // Twenty-five quantity choices are offered.
        assertEquals(25, quantities.getAdapter().getCount());
        // Picks position 2, whose id is 3, so the bank's quantity becomes 3: 3 × 27.99 + 19.99 =
        // 83.97 + 19.99 = 103.96, the total checked next.
        quantities.performItemClick(quantities.getAdapter().getView(2, null, quantities), 2, 3);

        assertEquals("$103.96", ((TextView) activity.findViewById(R.id.total_price)).getText().toString());
        // The screen updates at once, but the server update arrives later, so the server cart is
        // polled until its first item reports 3.
        waitFor(() -> serverCart().get(0).getAsJsonObject().get("quantity").getAsInt() == 3);
        assertEquals(bank, serverCart().get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void keepingTheQuantityClosesTheDialogForGood() throws Exception {
        cartItem(1011, 2);
        ShoppingCartViewActivity activity = openCart(1);
        shadowOf(list).performItemClick(1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView quantities = (ListView) dialog.getDialog().findViewById(R.id.product_quantity_list_view);
        // Position 1 has id 2, the quantity the item already has, so the choice keeps the quantity
        // unchanged.
        quantities.performItemClick(quantities.getAdapter().getView(1, null, quantities), 1, 2);

        // The pause and resume check that the closed dialog is not brought back when the activity
        // returns to the foreground.
        controller.pause().resume();
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner.isShowing());
        // Idling the main looper runs pending fragment work, so a lingering "dialog" fragment
        // would be visible to the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void longPressAsksAndRemovesTheItemHereAndOnTheServer() throws Exception {
        int bank = cartItem(1011, 1);
        cartItem(1041, 1);
        ShoppingCartViewActivity activity = openCart(2);

        // Position 2 is the second item (product 1041), because the bank occupies position 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.remove_from_cart), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A count of three is one remaining item plus the two extra rows, and the total falls to
        // the bank's own $27.99.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Pocket Power Bank", text(list.getAdapter().getView(1, null, list), R.id.product_name));
        assertEquals("$27.99", ((TextView) activity.findViewById(R.id.total_price)).getText().toString());
        assertEquals(1, serverCart().size());
        assertEquals(bank, serverCart().get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void aRemovalTheServerCannotTakeStopsTheSpinnerAndSaysSo() throws Exception {
        cartItem(1011, 1);
        ShoppingCartViewActivity activity = openCart(1);
        // The server is stopped only after the cart has loaded, so only the removal request fails.
        server.stop();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.fail_get_cart), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetCartMenuEmptiesTheCartHereAndOnTheServer() throws Exception {
        cartItem(1011, 1);
        cartItem(1041, 1);
        ShoppingCartViewActivity activity = openCart(2);
        // The session cookies are copied here and re-added below, so `serverCart` queries the same
        // server session after the reset.
        CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        List<HttpCookie> session = new ArrayList<>(cookies.getCookieStore().getCookies());

        Menu menu = shadowOf(activity).getOptionsMenu();
        // The reset action is expected to be the last item in the options menu.
        assertEquals(app.getString(R.string.reset_cart), menu.getItem(menu.size() - 1).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(menu.size() - 1));

        assertEquals(app.getString(R.string.cart_has_been_reset), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getCart().cartItemIds.size());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The activity only starts the reset service, so the test runs that service synchronously
        // here; otherwise the server would not yet be reset when the server cart is read.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(ResetShoppingCart.class, service).create().handleIntent();

        for (HttpCookie cookie : session) {
            cookies.getCookieStore().add(URI.create(app.getString(R.string.api_endpoint)), cookie);
        }
        assertEquals(0, serverCart().size());
    }

    @Test
    public void checkoutGoesStraightToShippingWhenSignedIn() throws Exception {
        // Being signed in before checkout skips the sign-in popup.
        signIn("ada@example.com", "secret123");
        cartItem(1011, 1);
        ShoppingCartViewActivity activity = openCart(1);

        activity.findViewById(R.id.checkout).performClick();

        assertEquals(ShoppingCartShippingOverviewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkoutOffersSignInChoicesAndGoesOnToShippingAfterLoggingInOrAsGuest() throws Exception {
        cartItem(1011, 1);
        ShoppingCartViewActivity activity = openCart(1);

        activity.findViewById(R.id.checkout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu choices = popup.getMenu();
        // The popup must list exactly these four choices in this order.
        String[] titles = {app.getString(R.string.log_in), app.getString(R.string.connect_with_facebook),
            app.getString(R.string.sign_up), app.getString(R.string.continue_as_guest)};
        assertEquals(titles.length, choices.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], choices.getItem(i).getTitle().toString());
        }

        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        listener.onMenuItemClick(choices.findItem(R.id.connect_with_facebook));
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountViewActivity.class.getName(), facebook.getComponent().getClassName());
        // The account screen is told which action to perform and which screen to return to,
        // through the "goTo" and "returnTo" extras.
        assertEquals(Constants.CONNECT_WITH_FACEBOOK, facebook.getIntExtra("goTo", 0));
        assertEquals(Constants.SHOPPING_CART, facebook.getIntExtra("returnTo", 0));
        listener.onMenuItemClick(choices.findItem(R.id.sign_up));
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterUserActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(Constants.SHOPPING_CART, signUp.getIntExtra("returnTo", 0));

        listener.onMenuItemClick(choices.findItem(R.id.log_in));
        Intent logIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), logIn.getComponent().getClassName());
        // The result is delivered between pause and resume, as when returning from the login
        // screen. The screen then starts shipping on its own, so the test waits for that start.
        controller.pause();
        shadowOf(activity).receiveResult(logIn, Activity.RESULT_OK, null);
        controller.resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartShippingOverviewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Choosing guest marks the cart as a guest cart before going on to shipping.
        listener.onMenuItemClick(choices.findItem(R.id.continue_as_guest));
        assertTrue(app.getCart().isGuest);
        assertEquals(ShoppingCartShippingOverviewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCartThatCannotBeFetchedIsReportedAndClosed() throws Exception {
        server.stop();
        // `openCart` cannot be used here because its row-count wait would never be met when the
        // fetch fails.
        ShoppingCartViewActivity activity = Robolectric.buildActivity(ShoppingCartViewActivity.class).setup().get();

        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.fail_get_cart), ShadowToast.getTextOfLatestToast());
    }
}
