package com.ralrevik.api.model;

/**
 * A shipping option the server offers for one address and set of cart items, priced for them.
 */
public class ShippingMethod {
    public int id;
    public String name;
    public String description;
    public boolean isFree;
    public Price priceForCart;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ShippingMethod: id=").append(id);
        builder.append(", name=").append(name);
        builder.append(", isFree=").append(isFree);
        if (priceForCart != null) {
            builder.append(", ").append(priceForCart.toString());
        }
        return builder.toString();
    }
}
