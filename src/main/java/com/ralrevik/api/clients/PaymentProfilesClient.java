/*
 * Adds and lists payment profiles through one service proxy built in the constructor, so the
 * shared adapter is created or fetched as soon as the client is. Each method sends its request
 * asynchronously and reports only through the event bus. The two failure paths differ: create
 * parses the error body as validation details and posts a DidFailAddPaymentProfileEvent, while
 * fetch posts a GenericApiErrorEvent built without the error.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.requests.PaymentProfileAddRequestBody;
import com.ralrevik.api.responses.PaymentProfileAddErrorResponse;
import com.ralrevik.api.responses.PaymentProfileAddResponse;
import com.ralrevik.api.responses.PaymentProfilesResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidAddPaymentProfileEvent;
import com.ralrevik.events.DidFailAddPaymentProfileEvent;
import com.ralrevik.events.DidFetchPaymentProfilesEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class PaymentProfilesClient {

    private static final String TAG = "PaymentProfilesClient";
    private QuirkyApplication mApplicationContext;
    /**
     * Created once and reused by both create and fetch, whereas the other clients build a proxy on
     * each call.
     */
    private PaymentProfilesClientSpecification mClient;

    public PaymentProfilesClient(Context applicationContext) {
        mApplicationContext = (QuirkyApplication) applicationContext;
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(this.mApplicationContext);
        this.mClient = restAdapter.create(PaymentProfilesClientSpecification.class);
    }

    interface PaymentProfilesClientSpecification {
        @POST("/api/v2/payment_profiles")
        void create(
            @Body PaymentProfileAddRequestBody data,
            Callback<PaymentProfileAddResponse> cb
        );

        @GET("/api/v2/payment_profiles")
        void fetch(Callback<PaymentProfilesResponse> cb);
    }

    /**
     * The shared Gson converter serializes the request body, so its field names go out in
     * snake_case.
     */
    public void create(PaymentProfileAddRequestBody data) {
        Callback<PaymentProfileAddResponse> callback = new Callback<PaymentProfileAddResponse>() {
            @Override
            public void success(PaymentProfileAddResponse addResponse, Response response) {
                BusProvider.getInstance().post(new DidAddPaymentProfileEvent(addResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, error.getMessage());
                // getBodyAs runs the error response body through the adapter's converter into the
                // validation type, so listeners receive the parsed server reply instead of the raw
                // error.
                PaymentProfileAddErrorResponse validationError = (PaymentProfileAddErrorResponse)
                    error.getBodyAs(PaymentProfileAddErrorResponse.class);

                BusProvider.getInstance().post(new DidFailAddPaymentProfileEvent(validationError));
            }
        };

        mClient.create(data, callback);
    }

    public void fetch() {
        Callback<PaymentProfilesResponse> callback = new Callback<PaymentProfilesResponse>() {
            @Override
            public void success(PaymentProfilesResponse fetchResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchPaymentProfilesEvent(fetchResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, error.getMessage());
                // Unlike create, this gives listeners no error details, only the signal that the
                // fetch failed.
                BusProvider.getInstance().post(new GenericApiErrorEvent());
            }
        };

        mClient.fetch(callback);
    }
}
