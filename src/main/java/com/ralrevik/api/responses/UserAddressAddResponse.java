/*
 * Wraps one UserAddress under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.UserAddress;

public class UserAddressAddResponse
{
    public UserAddress data;
}
