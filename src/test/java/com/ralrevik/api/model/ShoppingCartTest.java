/*
 * Checks two ShoppingCart behaviours: how its item-id list follows each fetched item list, and how
 * an order body is built from the chosen address, payment profile, shipping method and items.
 */
package com.ralrevik.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrevik.api.requests.ShoppingCartOrderBody;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShoppingCartTest {

    /**
     * Only the id matters to the code under test, so no other field is set.
     */
    private static ShoppingCartItem item(int id) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.id = id;
        return item;
    }

    @Test
    public void itemIdsFollowTheFetchedItemsButNotANullList() {
        ShoppingCart cart = new ShoppingCart();
        cart.setCartItemIds(Arrays.asList(item(4), item(9)));
        assertEquals(Arrays.asList(4, 9), cart.cartItemIds);
        // A null list leaves the earlier ids in place, while an empty list clears them.
        cart.setCartItemIds(null);
        assertEquals(Arrays.asList(4, 9), cart.cartItemIds);
        cart.setCartItemIds(Collections.<ShoppingCartItem>emptyList());
        assertTrue(cart.cartItemIds.isEmpty());
    }

    @Test
    public void orderBodyCarriesTheChosenIdsAndTheItemIdsJoinedByCommas() {
        ShoppingCart cart = new ShoppingCart();
        // The address is built by parsing JSON that carries only its id, the one field the order
        // body reads.
        cart.address = new com.google.gson.Gson().fromJson("{\"id\":3}", UserAddress.class);
        cart.paymentProfile = new PaymentProfile();
        cart.paymentProfile.id = 5;
        cart.shippingMethod = new ShippingMethod();
        cart.shippingMethod.id = 2;
        List<ShoppingCartItem> items = Arrays.asList(item(11), item(12));
        cart.setCartItemIds(items);

        ShoppingCartOrderBody body = cart.toShoppingCartOrderBody();
        assertEquals(3, body.addressId);
        assertEquals(5, body.paymentProfileId);
        assertEquals(2, body.shippingOptionId);
        // The item ids are joined by commas with no spaces, in list order.
        assertEquals("11,12", body.cartItemIds);
    }
}
