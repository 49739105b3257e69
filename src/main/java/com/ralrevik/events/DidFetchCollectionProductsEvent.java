/*
 * Holds a CollectionProductsResponse in result; the constructor stores its data argument as is,
 * null included.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.CollectionProductsResponse;

public class DidFetchCollectionProductsEvent
{
    public CollectionProductsResponse result;
    
    public DidFetchCollectionProductsEvent(final CollectionProductsResponse data)
    {
        this.result = data;
    }
}
