/*
 * Holds a UserMeResponse; the constructor keeps the given reference, not a copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserMeResponse;

public class DidFetchUserMeEvent
{
    public UserMeResponse response;
    
    public DidFetchUserMeEvent(final UserMeResponse response)
    {
        this.response = response;
    }
}
