/*
 * Holds a promo-code estimate response. The constructor keeps the given reference, so the field is
 * null exactly when null is passed.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ShoppingCartValidatePromoCodeEstimateResponse;

public class DidEstimateWithPromoCodeShoppingCartEvent
{
    public ShoppingCartValidatePromoCodeEstimateResponse response;
    
    public DidEstimateWithPromoCodeShoppingCartEvent(final ShoppingCartValidatePromoCodeEstimateResponse response)
    {
        this.response = response;
    }
}
