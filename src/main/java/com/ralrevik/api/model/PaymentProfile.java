package com.ralrevik.api.model;

/**
 * Identifies a saved payment method by id and the last four card digits. toString prints both,
 * e.g. "PaymentProfile: id=3, last4=1234".
 */
public class PaymentProfile {

    public int id;
    public String lastFourDigits;

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();
        builder.append("PaymentProfile: id=").append(this.id);
        builder.append(", last4=").append(this.lastFourDigits);
        return builder.toString();
    }
}
