/*
 * Holds a PaymentProfilesResponse; the constructor keeps the given reference, not a copy, null
 * included.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.PaymentProfilesResponse;

public class DidFetchPaymentProfilesEvent
{
    public PaymentProfilesResponse response;
    
    public DidFetchPaymentProfilesEvent(final PaymentProfilesResponse response)
    {
        this.response = response;
    }
}
