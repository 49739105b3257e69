/*
 * Wraps one Product under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.Product;

public class ProductResponse
{
    public Product data;
}
