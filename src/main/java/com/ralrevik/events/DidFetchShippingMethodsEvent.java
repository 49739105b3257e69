/*
 * Holds a ShippingMethodsResponse; the constructor keeps the given reference, not a copy, null
 * included.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShippingMethodsResponse;

public class DidFetchShippingMethodsEvent
{
    public ShippingMethodsResponse response;
    
    public DidFetchShippingMethodsEvent(final ShippingMethodsResponse response)
    {
        this.response = response;
    }
}
