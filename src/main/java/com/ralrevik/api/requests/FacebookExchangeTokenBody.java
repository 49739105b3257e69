/*
 * Plain holder for client credentials and an access token, with no logic.
 */
package com.ralrevik.api.requests;

public class FacebookExchangeTokenBody
{
    public String clientId;
    public String clientSecret;
    public String accessToken;
}
