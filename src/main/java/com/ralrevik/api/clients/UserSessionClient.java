/*
 * Wraps the server's sign-in and sign-out calls behind a Retrofit interface and reports each
 * result on the shared event bus instead of returning it. The constructor builds the Retrofit
 * client from the shared adapter and loads the OAuth client id and secret from resources. logIn
 * sends those values with the user's credentials. Both calls return at once. Callers subscribe on
 * the bus for DidUserLoginEvent or DidFailUserLogInEvent after logIn, and for DidLogOutUserEvent
 * or GenericApiErrorEvent after logOut.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.requests.UserSigInBody;
import com.ralrevik.api.responses.GenericErrorResponse;
import com.ralrevik.api.responses.GenericSuccessResponse;
import com.ralrevik.api.responses.UserLogInResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFailUserLogInEvent;
import com.ralrevik.events.DidLogOutUserEvent;
import com.ralrevik.events.DidUserLoginEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;

public class UserSessionClient {

    private static final String TAG = "UserSessionClient";

    private QuirkyApplication mApplicationContext;
    private UserSessionClientSpecification mClient;
    private String mOAuthClientSecret;
    private String mOAuthClientId;

    public UserSessionClient(Context context) {

        // The cast means the constructor must receive the application object itself; any other
        // Context throws ClassCastException.
        mApplicationContext = (QuirkyApplication) context;

        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(UserSessionClientSpecification.class);

        // Both OAuth values are read once here and reused by every later logIn call.
        mOAuthClientSecret = mApplicationContext.getResources().getString(R.string.RequestOAuthConsumerSecret);
        mOAuthClientId = mApplicationContext.getResources().getString(R.string.RequestOAuthConsumerKey);
    }

    /**
     * Ends the server session. Success posts DidLogOutUserEvent, and failure posts
     * GenericApiErrorEvent.
     */
    public void logOut() {

        Callback<GenericSuccessResponse> callback = new Callback<GenericSuccessResponse>() {
            @Override
            public void success(GenericSuccessResponse genericResponse, Response response) {
                BusProvider.getInstance().post(new DidLogOutUserEvent(genericResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        // Returns immediately; the callback above runs only when the DELETE request completes or
        // fails.
        mClient.logOut(callback);
    }

    /**
     * Builds an OAuth password-grant body and sends it; the outcome reaches callers only through
     * the bus.
     */
    public void logIn(String username, String password) {

        UserSigInBody body = new UserSigInBody();
        body.username = username;
        body.password = password;
        // The token endpoint is asked for a password grant, which pairs the user's credentials
        // with this app's client id and secret.
        body.grantType = "password";
        body.clientId = mOAuthClientId;
        body.clientSecret = mOAuthClientSecret;

        Callback<UserLogInResponse> callback = new Callback<UserLogInResponse>() {
            @Override
            public void success(UserLogInResponse signInResponse, Response response) {
                BusProvider.getInstance().post(new DidUserLoginEvent(signInResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, error.getMessage());

                GenericErrorResponse errorResponse = null;
                try {
                    errorResponse = (GenericErrorResponse) error.getBodyAs(GenericErrorResponse.class);
                } catch (RuntimeException unreadableBody) {
                    // A body that isn't JSON is posted as an empty error, like a missing one.
                }
                // A network failure has no body and no status, so the error is empty with status 0.
                if (errorResponse == null) errorResponse = new GenericErrorResponse();
                // A 401 reply with a JSON error body is parsed into errorResponse and given
                // httpCode 401. Subscribers can then tell a rejected password from a network
                // failure, where httpCode stays 0.
                if (error.getResponse() != null) errorResponse.httpCode = error.getResponse().getStatus();

                BusProvider.getInstance().post(new DidFailUserLogInEvent(errorResponse));
            }

        };

        mClient.logIn(body, callback);
    }

    /**
     * The spec
     */

    interface UserSessionClientSpecification {
        /**
         * Paths resolve against the base URL of the shared adapter. With a void return and a
         * Callback parameter, Retrofit runs each call asynchronously and delivers the result to
         * that callback.
         */
        @POST("/oauth/token")
        void logIn(@Body UserSigInBody body, Callback<UserLogInResponse> callback);

        @DELETE("/api/v2/users/logout")
        void logOut(Callback<GenericSuccessResponse> callback);
    }
}
