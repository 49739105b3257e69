/*
 * Holds a UserLogInResponse with a token and its expiry; the constructor keeps the given
 * reference, not a copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserLogInResponse;

/**
 * Event bus representation of api.responses.UserLogInResponse
 */

public class DidUserLoginEvent
{
    public UserLogInResponse response;
    
    public DidUserLoginEvent(final UserLogInResponse response)
    {
        this.response = response;
    }
}
