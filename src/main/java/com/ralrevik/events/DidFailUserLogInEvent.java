/*
 * Holds a GenericErrorResponse. The constructor keeps the given reference, not a copy, so null
 * passes through.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.GenericErrorResponse;

/**
 * Event bus representation of api.responses.GenericErrorResponse
 */

public class DidFailUserLogInEvent
{
    public GenericErrorResponse response;
    
    public DidFailUserLogInEvent(final GenericErrorResponse response)
    {
        this.response = response;
    }
}
