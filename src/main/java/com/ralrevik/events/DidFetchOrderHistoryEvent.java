/*
 * Holds an OrderHistoryResponse; the constructor keeps the given reference, not a copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.OrderHistoryResponse;

public class DidFetchOrderHistoryEvent
{
    public OrderHistoryResponse response;
    
    public DidFetchOrderHistoryEvent(final OrderHistoryResponse response)
    {
        this.response = response;
    }
}
