/*
 * Holds a payment-profile add response; the constructor keeps the given reference rather than a
 * copy.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.PaymentProfileAddResponse;

public class DidAddPaymentProfileEvent
{
    public PaymentProfileAddResponse response;
    
    public DidAddPaymentProfileEvent(final PaymentProfileAddResponse response)
    {
        this.response = response;
    }
}
