/*
 * Sends an externally issued access token to the exchange endpoint together with the app's OAuth
 * client id and secret, and posts the server's reply on the event bus; a failure posts a
 * GenericApiErrorEvent instead. Both credentials are read once from string resources in the
 * constructor, and each perform call builds a fresh request body from them.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.requests.FacebookExchangeTokenBody;
import com.ralrevik.api.responses.FacebookExchangeTokenResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFacebookExchangeTokenEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public class FacebookExchangeTokenClient {

    private static final String TAG = "FacebookExchangeTokenClient";
    private QuirkyApplication mApplicationContext;

    /**
     * Loaded once from string resources and copied into every request body.
     */
    private String mOAuthClientSecret;
    private String mOAuthClientId;

    public FacebookExchangeTokenClient(Context context) {
        mApplicationContext = (QuirkyApplication) context;
        mOAuthClientSecret = mApplicationContext.getResources().getString(R.string.RequestOAuthConsumerSecret);
        mOAuthClientId = mApplicationContext.getResources().getString(R.string.RequestOAuthConsumerKey);
    }

    /**
     * The shared Gson converter serializes the body as JSON, so its camelCase fields go out as
     * snake_case keys, for example accessToken as access_token.
     */
    interface FacebookExchangeTokenSpecification {
        @POST("/facebook/exchange_tokens")
        void perform(
            @Body FacebookExchangeTokenBody body,
            Callback<FacebookExchangeTokenResponse> cb
        );
    }

    /**
     * Returns immediately; the reply arrives later as a DidFacebookExchangeTokenEvent.
     */
    public void perform(String fbAccessToken) {
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(this.mApplicationContext);
        FacebookExchangeTokenSpecification client = restAdapter.create(FacebookExchangeTokenSpecification.class);

        Callback<FacebookExchangeTokenResponse> callback = new Callback<FacebookExchangeTokenResponse>() {
            @Override
            public void success(FacebookExchangeTokenResponse serverResponse, Response response) {
                BusProvider.getInstance().post(new DidFacebookExchangeTokenEvent(serverResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        FacebookExchangeTokenBody body = new FacebookExchangeTokenBody();
        body.accessToken = fbAccessToken;
        body.clientId = this.mOAuthClientId;
        body.clientSecret = this.mOAuthClientSecret;

        client.perform(body, callback);
    }
}
