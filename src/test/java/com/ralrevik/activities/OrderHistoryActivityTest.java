/*
 * Checks the order history screen. Orders placed through the shop server by a signed-in user
 * appear as rows with date, status, total and item count. A shipped order opens its carrier's
 * tracking page, and a failed fetch shows a toast.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.UserAddress;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class OrderHistoryActivityTest extends ShopTestCase {

    @Test
    public void listsTheUsersOrdersAndATapOnAShippedOneOpensItsCarriersTrackingPage() throws Exception {
        signIn("ada@example.com", "analytical");
        UserAddress address = savedAddress("Ada", "CA");
        int card = savedCard(address.id, "4111111111111111");
        // Two orders share one address and card. The first one is then marked shipped on the stub
        // server with a tracking number.
        JsonObject shipped = order(address.id, card, cartItem(1011, 2));
        JsonObject paid = order(address.id, card, cartItem(1041, 1));
        server.shipOrder(shipped.get("id").getAsInt(), "1Z9A5T160363913890");

        OrderHistoryActivity activity = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent(app, OrderHistoryActivity.class)).setup().get();
        ListView list = activity.getListView();
        waitFor(() -> list.getCount() == 2);
        // Both orders were placed today and are dated in the device's default zone as MM/dd/yyyy.
        String today = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getDefault())).toString("MM/dd/yyyy");
        // 19.99 + 5.95 shipping + 1.45 CA tax; 2 x 27.99 ships free, + 4.06 tax.
        assertRow(list, 0, today, "Paid", "$27.39", "1 item");
        assertRow(list, 1, today, "Shipped (1Z9A5T160363913890)", "$60.04", "2 items");

        // The paid row has no tracking number, so a tap starts nothing. The shipped row opens a
        // view intent for the UPS tracking URL that carries its number.
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(list).performItemClick(1);
        Intent tracking = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tracking.getAction());
        assertEquals("http://wwwapps.ups.com/WebTracking/track?track=yes&trackNums=1Z9A5T160363913890", tracking.getDataString());
    }

    @Test
    public void aFailedFetchShowsTheFailureMessage() throws Exception {
        // No user is signed in here, and the screen ends with the fail_get_order_history toast.
        Robolectric.buildActivity(OrderHistoryActivity.class, new Intent(app, OrderHistoryActivity.class)).setup();

        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.fail_get_order_history)));
    }

    /**
     * Posts an order with shipping option 1 and a single cart item id sent as a string, then
     * returns the response's data object.
     */
    private JsonObject order(int addressId, int cardId, int cartItemId) throws Exception {
        return send("POST", "/api/v2/orders", "{\"address_id\":" + addressId + ",\"payment_profile_id\":" + cardId
            + ",\"shipping_option_id\":1,\"cart_item_ids\":\"" + cartItemId + "\"}").getAsJsonObject("data");
    }

    private static void assertRow(ListView list, int position, String... texts) {
        // Builds the row straight from the adapter with no recycled view, so any position can be
        // checked. The texts are date, status, total and quantity, in that order.
        android.view.View row = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.order_date, R.id.order_status, R.id.order_total, R.id.order_quantity};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }
}
