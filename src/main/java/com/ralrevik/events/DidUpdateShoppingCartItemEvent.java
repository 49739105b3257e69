/*
 * Holds a ShoppingCartUpdateItemResponse in a field named data; the constructor stores it as
 * given.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartUpdateItemResponse;

public class DidUpdateShoppingCartItemEvent
{
    public ShoppingCartUpdateItemResponse data;
    
    public DidUpdateShoppingCartItemEvent(final ShoppingCartUpdateItemResponse data)
    {
        this.data = data;
    }
}
