/*
 * Event object holding a Collection; the constructor stores the given reference without copying
 * it.
 */
package com.ralrevik.events;

import com.ralrevik.api.model.Collection;

public class BestSellersRefreshEvent
{
    public Collection collection;
    
    public BestSellersRefreshEvent(Collection collection)
    {
        this.collection = collection;
    }
}
