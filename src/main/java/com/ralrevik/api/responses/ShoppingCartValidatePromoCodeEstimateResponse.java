/*
 * Wraps one ShoppingCartEstimateWithPromotion under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ShoppingCartEstimateWithPromotion;

public class ShoppingCartValidatePromoCodeEstimateResponse
{
    public ShoppingCartEstimateWithPromotion data;
}
