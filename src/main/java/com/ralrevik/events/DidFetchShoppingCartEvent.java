/*
 * Holds a ShoppingCartFetchResponse; the constructor keeps the given reference, not a copy, null
 * included.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartFetchResponse;

public class DidFetchShoppingCartEvent
{
    public ShoppingCartFetchResponse response;
    
    public DidFetchShoppingCartEvent(final ShoppingCartFetchResponse response)
    {
        this.response = response;
    }
}
