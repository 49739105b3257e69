/*
 * Plain holder pairing an int id with an int quantity.
 */
package com.ralrevik.api.requests;

public class ShoppingCartUpdateItemQuantityBody
{
    public int id;
    public int quantity;
}
