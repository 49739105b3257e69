/*
 * Wraps a list of UserAddress under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.UserAddress;

import java.util.List;

public class UserAddressesResponse
{
    public List<UserAddress> data;
}
