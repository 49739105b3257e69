/*
 * Pairs a caller-supplied source string with a CollectionProductsResponse. Both constructor
 * arguments are stored as given, so one event type can carry results for different source values.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.CollectionProductsResponse;

public class DidFetchEverythingProductsEvent
{
    public String source;
    public CollectionProductsResponse response;
    
    public DidFetchEverythingProductsEvent(final String source, final CollectionProductsResponse data)
    {
        this.source = source;
        this.response = data;
    }
}
