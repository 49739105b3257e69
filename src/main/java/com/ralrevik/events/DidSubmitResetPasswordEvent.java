/*
 * Holds a GenericResultResponse, whose isOk and isError give the outcome; the reference is stored
 * as given.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.GenericResultResponse;

public class DidSubmitResetPasswordEvent
{
    public GenericResultResponse response;
    
    public DidSubmitResetPasswordEvent(final GenericResultResponse response)
    {
        this.response = response;
    }
}
