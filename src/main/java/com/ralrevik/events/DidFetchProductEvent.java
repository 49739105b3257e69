/*
 * Holds a ProductResponse; the constructor keeps the given reference, not a copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ProductResponse;

public class DidFetchProductEvent
{
    public ProductResponse response;
    
    public DidFetchProductEvent(final ProductResponse response)
    {
        this.response = response;
    }
}
