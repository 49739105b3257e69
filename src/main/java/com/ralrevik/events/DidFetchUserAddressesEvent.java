/*
 * Holds a UserAddressesResponse; the constructor keeps the given reference, not a copy, null
 * included.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.UserAddressesResponse;

public class DidFetchUserAddressesEvent
{
    public UserAddressesResponse response;
    
    public DidFetchUserAddressesEvent(final UserAddressesResponse response)
    {
        this.response = response;
    }
}
