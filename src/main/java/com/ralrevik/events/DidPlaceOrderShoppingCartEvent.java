/*
 * Holds a ShoppingCartPlaceOrderResponse; the constructor keeps the given reference, not a copy,
 * null included.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartPlaceOrderResponse;

public class DidPlaceOrderShoppingCartEvent
{
    public ShoppingCartPlaceOrderResponse response;
    
    public DidPlaceOrderShoppingCartEvent(final ShoppingCartPlaceOrderResponse response)
    {
        this.response = response;
    }
}
