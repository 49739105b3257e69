/*
 * Holds a UserAddressAddResponse, the same type used for added addresses; the reference is stored
 * as given.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserAddressAddResponse;

public class DidValidateUserAddressEvent
{
    public UserAddressAddResponse response;
    
    public DidValidateUserAddressEvent(final UserAddressAddResponse response)
    {
        this.response = response;
    }
}
