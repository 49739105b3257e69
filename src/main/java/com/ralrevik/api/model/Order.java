package com.ralrevik.api.model;

import org.joda.time.DateTime;

/**
 * Holds one order's state, timestamps and tracking data. Each money amount is an integer count of
 * cents paired with a currency string; for example, chargedPriceCents 1999 is 19.99 in the paired
 * currency.
 */
public class Order {
    public int id;

    public DateTime createdAt;

    public DateTime updatedAt;

    public String confirmationHash;

    public String trackingNumber;

    public DateTime shippedAt;

    public DateTime orderedAt;

    public String state;

    public int unitPriceCents;

    public String unitPriceCurrency;

    public int salesTaxCents;

    public String salesTaxCurrency;

    public int shippingPriceCents;

    public String shippingPriceCurrency;

    public int chargedPriceCents;

    public String chargedPriceCurrency;

    public int quantity;
}
