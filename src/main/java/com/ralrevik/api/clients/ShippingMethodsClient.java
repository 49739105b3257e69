/*
 * Fetches the shipping options for one address and a set of cart items, and reports the result on
 * the event bus. The Retrofit proxy is created once in the constructor and reused by every fetch.
 * Results arrive asynchronously as DidFetchShippingMethodsEvent, or on failure as
 * GenericApiErrorEvent, which here carries no source tag.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.responses.ShippingMethodsResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchShippingMethodsEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.TextUtil;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public class ShippingMethodsClient {
    private static final String TAG = "ShippingMethodsClient";

    interface ShippingMethodsClientSpecification {
        @GET("/api/v2/shipping_options")
        void fetch(@QueryMap HashMap<String, String> params, Callback<ShippingMethodsResponse> callback);

    }

    private QuirkyApplication mApplicationContext;
    /**
     * Built once from the shared QuirkyRestAdapter and reused by each fetch call.
     */
    private ShippingMethodsClientSpecification mClient;

    public ShippingMethodsClient(Context context) {
        // Any Context that isn't a QuirkyApplication throws ClassCastException on this cast.
        mApplicationContext = (QuirkyApplication)context;
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(ShippingMethodsClientSpecification.class);
    }

    public void fetch(int addressId, List<Integer> cartItemIds) {
        final Callback<ShippingMethodsResponse> callback = new Callback<ShippingMethodsResponse>() {
            @Override
            public void success(ShippingMethodsResponse methodsResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchShippingMethodsEvent(methodsResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("address_id", String.valueOf(addressId));

        // The item ids are passed to TextUtil.join with a comma separator and sent as a single
        // cart_item_ids value, not as a repeated parameter.
        parameters.put("cart_item_ids", TextUtil.join(cartItemIds, ","));

        mClient.fetch(parameters, callback);

    }
}
