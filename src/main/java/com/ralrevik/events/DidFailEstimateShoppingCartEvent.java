/*
 * Holds a cart estimate error response. The constructor keeps the given reference, not a copy, so
 * null passes through.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartEstimateErrorResponse;

public class DidFailEstimateShoppingCartEvent
{
    public ShoppingCartEstimateErrorResponse response;
    
    public DidFailEstimateShoppingCartEvent(final ShoppingCartEstimateErrorResponse response)
    {
        this.response = response;
    }
}
