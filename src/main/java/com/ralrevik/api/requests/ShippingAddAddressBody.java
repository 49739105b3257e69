/*
 * Plain holder for a postal address. Every string may be null, and the two booleans default to
 * false when unset.
 */
package com.ralrevik.api.requests;

public class ShippingAddAddressBody
{
    public String firstName;
    public String lastName;
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String country;
    public String zip;
    public boolean isDomestic;
    public boolean isResidence;
}
