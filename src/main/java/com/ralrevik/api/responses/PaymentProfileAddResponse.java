/*
 * Wraps one PaymentProfile under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.PaymentProfile;

public class PaymentProfileAddResponse
{
    public PaymentProfile data;
}
