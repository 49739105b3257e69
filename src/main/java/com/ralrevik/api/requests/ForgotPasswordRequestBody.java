/*
 * Plain holder for a single email value; no validation happens here.
 */
package com.ralrevik.api.requests;

public class ForgotPasswordRequestBody
{
    public String email;
}
