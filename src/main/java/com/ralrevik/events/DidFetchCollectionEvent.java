/*
 * Holds a CollectionResponse in result; the constructor stores its data argument as is.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.CollectionResponse;

public class DidFetchCollectionEvent
{
    public CollectionResponse result;
    
    public DidFetchCollectionEvent(final CollectionResponse data)
    {
        this.result = data;
    }
}
