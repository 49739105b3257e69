/*
 * Holds a UserMeResponse. The constructor keeps the given reference, so a null argument leaves
 * response null.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserMeResponse;

/**
 * Event bus representation of api.responses.UserMeResponse
 */

public class DidCreateUserEvent
{
    public UserMeResponse response;
    
    public DidCreateUserEvent(final UserMeResponse response)
    {
        this.response = response;
    }
}
