package com.ralrevik.api.requests;

/**
 * Request body for adding a card, tied to one of the user's addresses.
 */
public class PaymentProfileAddRequestBody
{
    public String number;
    public String verificationValue;
    public int month;
    public int year;
    public int addressId;
}
