/*
 * Reads, validates and creates the user's shipping addresses through the v2 addresses endpoints,
 * and answers each call with an event on the shared bus. The Retrofit proxy is created once in the
 * constructor. validate and create take the same ShippingAddAddressBody and expect the same
 * response type, but they post different success events. fetch and create report failures through
 * GenericApiErrorEvent, while validate posts DidFailAddressValidationEvent carrying the parsed
 * error body.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.requests.ShippingAddAddressBody;
import com.ralrevik.api.responses.AddressValidationErrorResponse;
import com.ralrevik.api.responses.UserAddressAddResponse;
import com.ralrevik.api.responses.UserAddressesResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidAddUserAddressEvent;
import com.ralrevik.events.DidFailAddressValidationEvent;
import com.ralrevik.events.DidFetchUserAddressesEvent;
import com.ralrevik.events.DidValidateUserAddressEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class UserAddressesClient {
    private static final String TAG = "UserAddressesClient";

    /**
     * validate and create share their body and response types and differ only in their path.
     */
    interface UserAddressesClientSpecification {

        @GET("/api/v2/addresses")
        void fetch(Callback<UserAddressesResponse> callback);

        @POST("/api/v2/addresses/validate")
        void validate(@Body ShippingAddAddressBody data, Callback<UserAddressAddResponse> callback);

        @POST("/api/v2/addresses")
        void create(@Body ShippingAddAddressBody data, Callback<UserAddressAddResponse> callback);

    }

    private QuirkyApplication mApplicationContext;
    private UserAddressesClientSpecification mClient;

    public UserAddressesClient(Context context) {
        // Any Context that isn't a QuirkyApplication throws ClassCastException on this cast.
        mApplicationContext = (QuirkyApplication)context;
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(UserAddressesClientSpecification.class);
    }

    public void fetch() {

        final Callback<UserAddressesResponse> callback = new Callback<UserAddressesResponse>() {
            @Override
            public void success(UserAddressesResponse addressesResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchUserAddressesEvent(addressesResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        mClient.fetch(callback);
    }

    public void validate(ShippingAddAddressBody body) {

        final Callback<UserAddressAddResponse> callback = new Callback<UserAddressAddResponse>() {
            @Override
            public void success(UserAddressAddResponse addressesResponse, Response response) {
                // A passing validation goes out as DidValidateUserAddressEvent, apart from
                // DidAddUserAddressEvent, so subscribers can tell a check from a save.
                BusProvider.getInstance().post(new DidValidateUserAddressEvent(addressesResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                // The message is logged before the body is parsed, so it is written even when
                // parsing fails.
                Log.i(TAG, error.getMessage());

                // A failed validation posts its own event. The error body is parsed as
                // AddressValidationErrorResponse so subscribers can show the server's messages.
                // It can be null when no HTTP response arrived or the body isn't JSON, and the
                // event then carries null.
                AddressValidationErrorResponse validationError = null;
                try {
                    validationError = (AddressValidationErrorResponse)error.getBodyAs(AddressValidationErrorResponse.class);
                } catch (RuntimeException unreadableBody) {
                    // left null: an unreadable body carries no messages
                }
                BusProvider.getInstance().post(new DidFailAddressValidationEvent(validationError));
            }
        };



        mClient.validate(body, callback);
    }

    public void create(ShippingAddAddressBody body) {

        final Callback<UserAddressAddResponse> callback = new Callback<UserAddressAddResponse>() {
            @Override
            public void success(UserAddressAddResponse addressesResponse, Response response) {
                // create posts DidAddUserAddressEvent, not the validate event, though the response
                // type is the same.
                BusProvider.getInstance().post(new DidAddUserAddressEvent(addressesResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike validate, a failed create is not parsed for field messages and goes out
                // as the generic error event.
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());

            }
        };



        mClient.create(body, callback);
    }
}
