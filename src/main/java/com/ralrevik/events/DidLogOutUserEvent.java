/*
 * Holds a GenericSuccessResponse, whose successful method reports the outcome; the reference is
 * stored as given.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.GenericSuccessResponse;

public class DidLogOutUserEvent
{
    public GenericSuccessResponse response;
    
    public DidLogOutUserEvent(final GenericSuccessResponse response)
    {
        this.response = response;
    }
}
