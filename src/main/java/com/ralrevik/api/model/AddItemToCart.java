package com.ralrevik.api.model;

/**
 * Carries the SKU, product and quantity for one add-to-cart request.
 */
public class AddItemToCart {
    public int skuId;
    public int quantity;
    public int productId;
}
