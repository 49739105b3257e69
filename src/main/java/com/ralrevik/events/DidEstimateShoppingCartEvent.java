/*
 * Holds a cart estimate response. The constructor keeps the given reference, not a copy, and
 * accepts null.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartEstimateResponse;

public class DidEstimateShoppingCartEvent
{
    public ShoppingCartEstimateResponse response;
    
    public DidEstimateShoppingCartEvent(final ShoppingCartEstimateResponse response)
    {
        this.response = response;
    }
}
