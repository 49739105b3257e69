/*
 * Holds an address add response; the constructor keeps the given reference, not a copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserAddressAddResponse;

public class DidAddUserAddressEvent
{
    public UserAddressAddResponse response;
    
    public DidAddUserAddressEvent(final UserAddressAddResponse response)
    {
        this.response = response;
    }
}
