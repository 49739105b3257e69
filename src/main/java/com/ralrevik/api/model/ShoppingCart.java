package com.ralrevik.api.model;

import com.ralrevik.api.requests.ShoppingCartOrderBody;
import com.ralrevik.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers a checkout's choices: cart item ids, discount code, address, payment profile and
 * shipping method. setCartItemIds reduces fetched cart items to their ids. toShoppingCartOrderBody
 * packs the ids of the chosen objects into the request body for placing the order.
 */
public class ShoppingCart {

    public boolean appliedDiscount = false;
    public boolean isGuest;
    public List<Integer> cartItemIds = new ArrayList<Integer>();
    public String discountCode;
    public UserAddress address;
    public PaymentProfile paymentProfile;
    public ShippingMethod shippingMethod;

    public void setCartItemIds(final List<ShoppingCartItem> items){
        // A null list leaves the current ids unchanged. A non-null list, even an empty one,
        // replaces them with a new list.
        if(items != null){
            final List<Integer> itemIds = new ArrayList<Integer>();
            for(ShoppingCartItem item : items){
                itemIds.add(item.id);
            }
            this.cartItemIds = itemIds;
        }
    }

    @Override
    public String toString(){

        final StringBuilder builder = new StringBuilder();
        builder.append(", discountCode=").append(this.discountCode);
        builder.append(", appliedDiscount=").append(this.appliedDiscount);
        builder.append(", isGuest=").append(this.isGuest);
        if(this.cartItemIds != null){
            builder.append(", cartItemIds=");
            builder.append(TextUtil.join(cartItemIds, ", "));
        }
        if(this.address != null){
            builder.append(", Address: ");
            builder.append(address.toString());
        }
        if(this.paymentProfile != null){
            builder.append(", ");
            builder.append(paymentProfile.toString());
        }
        if(this.shippingMethod != null){
            builder.append(", ");
            builder.append(shippingMethod.toString());
        }
        return builder.toString();
    }

    public ShoppingCartOrderBody toShoppingCartOrderBody(){
        final ShoppingCartOrderBody body = new ShoppingCartOrderBody();

        // address, paymentProfile and shippingMethod must all be set first; if any of them is
        // null, this throws NullPointerException.
        body.addressId          = this.address.id;
        body.paymentProfileId   = this.paymentProfile.id;
        body.shippingOptionId   = this.shippingMethod.id;
        // Cart item ids go out as one string joined with commas, not as a list.
        body.cartItemIds        = TextUtil.join(this.cartItemIds, ",");

        return body;
    }

}
