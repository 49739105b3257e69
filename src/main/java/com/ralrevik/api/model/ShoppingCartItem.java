package com.ralrevik.api.model;

import org.joda.time.DateTime;

/**
 * Holds one cart line: quantity, unit price in cents with its currency, and the product and SKU it
 * refers to, both by id and as objects.
 */
public class ShoppingCartItem {
    public int id;

    public int unitPriceCents;

    public String unitPriceCurrency;

    public int quantity;
    public int userId;
    public String sessionId;

    public int skuId;

    public int productId;

    public DateTime createdAt;
    public DateTime updatedAt;

    public Product product;
    public Sku sku;
}
