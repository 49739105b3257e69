/*
 * Calls the user account endpoints: loading the current user's profile from users/me, registering
 * a new user and asking for a password reset. One Retrofit proxy is built in the constructor. Each
 * public method starts an asynchronous call, and its callback posts a result event on the shared
 * bus. fetchMe and forgotPassword report failures as GenericApiErrorEvent, while create parses the
 * error body as UserRegistrationResponse and posts DidFailCreateUserEvent.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.model.CreateUserRequest;
import com.ralrevik.api.requests.ForgotPasswordRequestBody;
import com.ralrevik.api.responses.GenericResultResponse;
import com.ralrevik.api.responses.UserMeResponse;
import com.ralrevik.api.responses.UserRegistrationResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidCreateUserEvent;
import com.ralrevik.events.DidFailCreateUserEvent;
import com.ralrevik.events.DidFetchUserMeEvent;
import com.ralrevik.events.DidSubmitResetPasswordEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class UserProfileClient {
    private static final String TAG = "UserProfileClient";

    /**
     * forgotPassword posts to /forgot_password, outside the /api/v2 prefix of the other two
     * routes, and both fetchMe and create answer with UserMeResponse.
     */
    interface UserProfileClientSpecification {

        @GET("/api/v2/users/me")
        void fetchMe(@Query("associations[]") List<String> associations,
                     @Query("extra_fields[]") List<String> extraFields,
                     @QueryMap Map<String, String> parameters, Callback<UserMeResponse> callback);

        @POST("/api/v2/users")
        void create(@Body CreateUserRequest userRequest, Callback<UserMeResponse> callback);

        @POST("/forgot_password")
        void forgotPassword(@Body ForgotPasswordRequestBody body, Callback<GenericResultResponse> callback);

    }

    private QuirkyApplication mApplicationContext;
    private RestAdapter mRestAdapter;
    private UserProfileClientSpecification mClient;

    public UserProfileClient(Context context) {
        // Any Context that isn't a QuirkyApplication throws ClassCastException on this cast.
        mApplicationContext = (QuirkyApplication)context;
        mRestAdapter = QuirkyRestAdapter.getInstance(mApplicationContext);
        mClient = mRestAdapter.create(UserProfileClientSpecification.class);

    }

    public void fetchMe() {

        final Callback<UserMeResponse> callback = new Callback<UserMeResponse>() {
            @Override
            public void success(UserMeResponse meResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchUserMeEvent(meResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };


        // placeholders=0 is the only plain query entry, and the lists below add repeated
        // associations[] and extra_fields[] entries.
        Map<String, String> requestParmeters = new HashMap<>();
        requestParmeters.put("placeholders", "0");

        // These four names become four associations[] entries, one per name.
        List<String> associations = new ArrayList<String>();
        associations.add("avatar");
        associations.add("sketch");
        associations.add("stats");
        associations.add("balance");


        // These names become three extra_fields[] entries, one per name.
        List<String> extraFields = new ArrayList<String>();
        extraFields.add("voted_ideation_count");
        extraFields.add("hidden_ideation_count");
        extraFields.add("accepted_latest_terms");

        mClient.fetchMe(associations, extraFields, requestParmeters, callback);
    }

    public void create(CreateUserRequest userRequest) {

        final Callback<UserMeResponse> callback = new Callback<UserMeResponse>() {
            @Override
            public void success(UserMeResponse meResponse, Response response) {
            // Success posts DidCreateUserEvent carrying the server's UserMeResponse for the new
            // account.
            BusProvider.getInstance().post(new DidCreateUserEvent(meResponse));
        }

        @Override
        public void failure(RetrofitError error) {
            // The message is logged first. The error body is then read as
            // UserRegistrationResponse, so subscribers get the server's registration errors
            // instead of a generic error event.
            Log.i(TAG, error.getMessage());
            UserRegistrationResponse registrationError = (UserRegistrationResponse)error.getBodyAs(UserRegistrationResponse.class);
            BusProvider.getInstance().post(new DidFailCreateUserEvent(registrationError));
        }
    };


        mClient.create(userRequest, callback);
    }

    public void forgotPassword(String email) {
        final Callback<GenericResultResponse> callback = new Callback<GenericResultResponse>() {
            @Override
            public void success(GenericResultResponse resultResponse, Response response) {

                // The server's GenericResultResponse is forwarded unchanged.
                BusProvider.getInstance().post(new DidSubmitResetPasswordEvent(resultResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        // The email is wrapped in a ForgotPasswordRequestBody, so it goes in the request body and
        // not in the query.
        final ForgotPasswordRequestBody body = new ForgotPasswordRequestBody();
        body.email = email;

        mClient.forgotPassword(body, callback);
    }
}
