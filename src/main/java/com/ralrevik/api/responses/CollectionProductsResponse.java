/*
 * Wraps a list of Product under data, declared as ArrayList rather than List.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.Product;

import java.util.ArrayList;

public class CollectionProductsResponse
{
    public ArrayList<Product> data;
}
