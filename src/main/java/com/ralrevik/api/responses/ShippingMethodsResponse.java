/*
 * Wraps a list of ShippingMethod under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ShippingMethod;

import java.util.List;

public class ShippingMethodsResponse
{
    public List<ShippingMethod> data;
}
