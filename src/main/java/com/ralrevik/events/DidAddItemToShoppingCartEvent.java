/*
 * Holds an item update response. The constructor stores the given reference, so handlers share the
 * caller's object.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartUpdateItemResponse;

/**
 * Event bus representation of api.responses.ShoppingCartUpdateItemResponse
 */

public class DidAddItemToShoppingCartEvent
{
    public ShoppingCartUpdateItemResponse response;
    
    public DidAddItemToShoppingCartEvent(final ShoppingCartUpdateItemResponse response)
    {
        this.response = response;
    }
}
