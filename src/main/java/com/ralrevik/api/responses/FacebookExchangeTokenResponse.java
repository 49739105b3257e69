/*
 * Holds an exchanged access token and its expiry as a Joda DateTime.
 */
package com.ralrevik.api.responses;

import org.joda.time.DateTime;

public class FacebookExchangeTokenResponse
{
    public String accessToken;
    public DateTime validTo;
}
