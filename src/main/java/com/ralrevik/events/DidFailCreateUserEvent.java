/*
 * Holds a UserRegistrationResponse carrying the error sets. The constructor keeps the given
 * reference, so null passes through.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserRegistrationResponse;

/**
 * Event bus representation of api.responses.UserRegistrationResponse
 */

public class DidFailCreateUserEvent
{
    public UserRegistrationResponse response;
    
    public DidFailCreateUserEvent(final UserRegistrationResponse response)
    {
        this.response = response;
    }
}
