package com.ralrevik.api.model;

import org.joda.time.DateTime;

/**
 * Holds a placed cart order's state, timestamps and tracking number. Tax, shipping and charged
 * amounts are each stored as integer cents plus a currency string.
 */
public class ShoppingCartOrder {

    public int id;

    public DateTime createdAt;

    public DateTime updatedAt;

    public String confirmationHash;

    public String trackingNumber;

    public DateTime shippedAt;

    public DateTime orderedAt;

    public String state;

    public int salesTaxCents;

    public String salesTaxCurrency;

    public int shippingPriceCents;

    public String shippingPriceCurrency;

    public int chargedPriceCents;

    public String chargedPriceCurrency;

    public int quantity;

}
