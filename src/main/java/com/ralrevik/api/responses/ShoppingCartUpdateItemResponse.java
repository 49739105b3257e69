/*
 * Wraps one ShoppingCartItem under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ShoppingCartItem;

public class ShoppingCartUpdateItemResponse
{
    public ShoppingCartItem data;
}
