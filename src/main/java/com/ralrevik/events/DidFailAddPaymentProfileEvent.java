/*
 * Holds a payment-profile add error response; the constructor keeps the given reference, not a
 * copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.PaymentProfileAddErrorResponse;

public class DidFailAddPaymentProfileEvent
{
    public PaymentProfileAddErrorResponse response;
    
    public DidFailAddPaymentProfileEvent(final PaymentProfileAddErrorResponse response)
    {
        this.response = response;
    }
}
