/*
 * Plain holder for sign-in credentials and the grant type, all as strings.
 */
package com.ralrevik.api.requests;

public class UserSigInBody
{
    public String clientId;
    public String clientSecret;
    public String grantType;
    public String password;
    public String username;
}
