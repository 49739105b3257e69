/*
 * Wraps one Estimate under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.Estimate;

public class ShoppingCartEstimateResponse
{
    public Estimate data;
}
