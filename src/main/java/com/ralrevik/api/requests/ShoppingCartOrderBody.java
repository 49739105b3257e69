/*
 * Holds checkout choices as public fields: int ids for the referenced records, the cart items as
 * one string, and a toString that prints every field.
 */
package com.ralrevik.api.requests;

public class ShoppingCartOrderBody
{
    public String emailAddress;
    public boolean optin;
    public int shippingOptionId;
    
    public int paymentProfileId;
    public int addressId;
    
    public String cartItemIds;

    @Override
    public String toString()
    {
        // Pairs are joined with ", " in field order, so an unset body prints emailAddress=null,
        // optin=false, shippingOptionId=0 and so on.
        StringBuilder b = new StringBuilder();
        b.append("emailAddress=").append(this.emailAddress);
        b.append(", optin=").append(this.optin);
        b.append(", shippingOptionId=").append(this.shippingOptionId);
        b.append(", paymentProfileId=").append(this.paymentProfileId);
        b.append(", addressId=").append(this.addressId);
        b.append(", cartItemIds=").append(this.cartItemIds);
        return b.toString();
    }
}
