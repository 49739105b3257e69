/*
 * Wraps one ShoppingCartOrder under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ShoppingCartOrder;

public class ShoppingCartPlaceOrderResponse
{
    public ShoppingCartOrder data;
}
