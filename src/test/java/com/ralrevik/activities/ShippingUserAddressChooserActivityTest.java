/*
 * Covers the shipping address chooser. It lists the saved addresses and checks the one passed in
 * as the "address" extra. A tap finishes the screen with that address as RESULT_OK and sets it as
 * both the cart's and the preferred address. Its add-address menu item starts
 * ShippingAddAddressActivity for a result, and the address that comes back is returned directly.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.UserAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ShippingUserAddressChooserActivityTest extends ShopTestCase {

    /**
     * The current address travels in the "address" extra. setup() runs the lifecycle through
     * resume, so the list starts loading at once.
     */
    private ActivityController<ShippingUserAddressChooserActivity> open(UserAddress current) {
        Intent intent = new Intent(app, ShippingUserAddressChooserActivity.class).putExtra("address", current);
        return Robolectric.buildActivity(ShippingUserAddressChooserActivity.class, intent).setup();
    }

    /**
     * Any path that picks an address must finish the screen with RESULT_OK. This helper asserts
     * that and returns the parcelable address.
     */
    private UserAddress result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("address");
    }

    @Test
    public void listsTheAddressesWithTheCurrentOneCheckedAndReturnsTheTappedOneAsTheCarts() throws Exception {
        UserAddress home = savedAddress("Grace", "NY");
        UserAddress work = savedAddress("Alan", "CA");
        ShippingUserAddressChooserActivity activity = open(work).get();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The adapter fills once the address request completes. Here it holds the two addresses
        // saved above.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Calling getView with a null convertView builds a fresh row without laying out or
        // scrolling the list.
        View first = list.getAdapter().getView(0, null, list);
        // The row's first line shows the saved name, "Grace Tester" for the address saved with
        // "Grace".
        assertEquals("Grace Tester", ((TextView) first.findViewById(R.id.address_line_1)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.checkmark).getVisibility());
        // Row 1 is the work address, which was passed in as current, so only its checkmark is
        // visible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.checkmark).getVisibility());

        shadowOf(list).performItemClick(0);
        assertEquals(home.id, result(activity).id);
        assertEquals(home.id, app.getCart().address.id);
        assertEquals(home.id, app.getPreferredAddress().id);
    }

    @Test
    public void anAddressAddedFromHereIsReturned() throws Exception {
        ActivityController<ShippingUserAddressChooserActivity> controller = open(savedAddress("Grace", "NY"));
        ShippingUserAddressChooserActivity activity = controller.get();

        // The menu handler is called directly with the item from the shadow's options menu. That
        // only records the started intent.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add_address));
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShippingAddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // The address is created on the server here, standing in for what the add screen would
        // save before returning it.
        UserAddress created = savedAddress("Alan", "CA");
        // Pausing before receiveResult and resuming after it follows the order Android uses when a
        // result arrives from another activity.
        controller.pause();
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("address", created));
        controller.resume();

        assertEquals(created.id, result(activity).id);
    }
}
