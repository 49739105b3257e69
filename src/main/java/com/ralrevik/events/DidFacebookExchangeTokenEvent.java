/*
 * Holds an exchange-token response in a field named result; the constructor's data argument is
 * stored as is.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.FacebookExchangeTokenResponse;

public class DidFacebookExchangeTokenEvent
{
    public FacebookExchangeTokenResponse result;
    
    public DidFacebookExchangeTokenEvent(final FacebookExchangeTokenResponse data)
    {
        this.result = data;
    }
}
