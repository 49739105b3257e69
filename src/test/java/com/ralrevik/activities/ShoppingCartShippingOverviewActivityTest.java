/*
 * Drives the shipping overview screen against the test server that ShopTestCase provides, and
 * checks the cart state that the screen writes through `app.getCart()`. Each test builds the
 * activity with `open()`, which also captures its list. The row helpers then render adapter rows
 * on demand and read their views. Most tests first wait for the asynchronous fetch to settle
 * before asserting, because the list and the cart's shipping method are only filled in after the
 * server answers.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.ShippingMethod;
import com.ralrevik.api.model.UserAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingCartShippingOverviewActivityTest extends ShopTestCase {

    /**
     * Set by each `open()` call and read by the row helpers, so `open()` must run before any of
     * them.
     */
    private ListView list;

    private ShoppingCartShippingOverviewActivity open() {
        ShoppingCartShippingOverviewActivity activity = Robolectric.buildActivity(ShoppingCartShippingOverviewActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list_view);
        return activity;
    }

    /**
     * Renders a fresh row with no convertView on every call, so each check sees the adapter's
     * current state rather than a recycled view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * A row counts as chosen when its checkmark view is VISIBLE; any other visibility counts as
     * not chosen.
     */
    private boolean checked(int position) {
        return row(position).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheAddressAndItsShippingMethodsChoosesTheFirstAndATapChoosesAnother() throws Exception {
        cartItem(1041, 1);
        UserAddress home = savedAddress("Grace", "NY");
        ShoppingCartShippingOverviewActivity activity = open();
        // The cart's shipping method is still null until the fetch completes and the screen picks
        // one, so the assertions below would race the network without this wait.
        waitFor(() -> app.getCart().shippingMethod != null);

        // Of the seven rows, this test reads the address at position 1 and the shipping methods at
        // positions 3 (Standard), 4 (Expedited) and 5 (Overnight).
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Grace Tester", text(1, R.id.address_line_1));
        assertEquals("1 Main St", text(1, R.id.address_line_2));
        assertEquals("Springfield NY 90001", text(1, R.id.address_line_3));
        assertEquals("Standard", text(3, R.id.label));
        assertEquals("$5.95", text(3, R.id.price));
        assertEquals("Overnight", text(5, R.id.label));
        assertEquals(home.id, app.getCart().address.id);
        assertEquals(1, app.getCart().shippingMethod.id);
        assertEquals(true, checked(3));

        // Tapping a method row replaces the cart's method and moves the checkmark, so exactly one
        // method row shows it.
        shadowOf(list).performItemClick(4);
        assertEquals("Expedited", app.getCart().shippingMethod.name);
        assertEquals(false, checked(3));
        assertEquals(true, checked(4));

        // Tapping the address row starts the address chooser for a result and passes the current
        // address as the "address" extra.
        shadowOf(list).performItemClick(1);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShippingUserAddressChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(home.id, ((UserAddress) chooser.intent.getParcelableExtra("address")).id);

        activity.findViewById(R.id.payment_info).performClick();
        assertEquals(ShoppingCartPaymentInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepsTheStoredShippingMethodAndShowsFreeShipping() throws Exception {
        cartItem(3011, 1);
        savedAddress("Grace", "NY");
        ShippingMethod overnight = new ShippingMethod();
        overnight.id = 3;
        app.setShoppingCartShippingMethod(overnight);
        open();
        // The stored method is a bare object with only id 3, so the wait ends when the screen
        // swaps in the server's full method by reference; the name and checkmark then show that
        // the id was kept rather than reset to the first method.
        waitFor(() -> app.getCart().shippingMethod != overnight);

        assertEquals("Overnight", app.getCart().shippingMethod.name);
        assertEquals(true, checked(5));
        assertEquals(false, checked(3));
        // With product 3011 in the cart, the Standard row shows the free label where the first
        // test showed $5.95.
        assertEquals(app.getString(R.string.free), text(3, R.id.price));
    }

    @Test
    public void withNoServerTheSpinnerStopsAndSaysSo() throws Exception {
        server.stop();
        open();
        // With the server down, the fetch fails; the toast is the signal, and the loading dialog
        // must be dismissed rather than left spinning.
        waitFor(() -> app.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoAddressItSaysToAddOneAndTheMenuOpensAddAddress() throws Exception {
        cartItem(1041, 1);
        ShoppingCartShippingOverviewActivity activity = open();
        // With no saved address, the screen shows the add-address prompt instead, and the menu
        // action opens the add-address screen for a result.
        waitFor(() -> activity.findViewById(R.id.pleas_add_address).getVisibility() == View.VISIBLE);

        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add_address));
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShippingAddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
    }
}
