/*
 * Wraps a list of PaymentProfile under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.PaymentProfile;

import java.util.List;

public class PaymentProfilesResponse
{
    public List<PaymentProfile> data;
}
