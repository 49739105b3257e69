/*
 * Wraps one Inventor under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.Inventor;

public class UserMeResponse
{
    public Inventor data;
}
