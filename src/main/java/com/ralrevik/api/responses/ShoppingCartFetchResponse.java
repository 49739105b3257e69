/*
 * Wraps a list of ShoppingCartItem under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ShoppingCartItem;

import java.util.List;

public class ShoppingCartFetchResponse
{
    public List<ShoppingCartItem> data;
}
