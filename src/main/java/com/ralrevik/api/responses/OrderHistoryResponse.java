/*
 * Wraps a list of ShoppingCartOrder under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ShoppingCartOrder;

import java.util.List;

public class OrderHistoryResponse
{
    public List<ShoppingCartOrder> data;
}
