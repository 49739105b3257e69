/*
 * Holds an address validation error response; the constructor's data argument is stored in
 * response as is.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.AddressValidationErrorResponse;

public class DidFailAddressValidationEvent
{
    public AddressValidationErrorResponse response;
    
    public DidFailAddressValidationEvent(final AddressValidationErrorResponse data)
    {
        this.response = data;
    }
}
