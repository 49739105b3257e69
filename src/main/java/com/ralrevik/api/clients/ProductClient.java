/*
 * Loads one product with its related records and extra fields, and reports the result on the event
 * bus. get assembles four groups of query data (fixed options, associations, requested fields and
 * SKU associations) and passes them with the id to the Retrofit proxy. The constructor requires
 * the QuirkyApplication as its context, because the shared adapter is built from it.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.responses.ProductResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchProductEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class ProductClient {

    private static final String TAG = "ProductClient";
    private QuirkyApplication mApplicationContext;

    public ProductClient(Context context) {
        mApplicationContext = (QuirkyApplication) context;
    }

    /**
     * Each list element becomes a repeated query parameter, so two associations give
     * associations[]=inventor&associations[]=best_image, and the map adds its entries as plain
     * parameters.
     */
    interface ProductSpecification {
        @GET("/api/v2/products/{id}")
        void get(
            @Path("id") int id,
            @Query("associations[]") List<String> associations,
            @Query("extra_fields[]") List<String> extra_fields,
            @Query("skus_associations[]") List<String> skus_associations,
            @QueryMap Map<String,String> options,
            Callback<ProductResponse> cb
        );
    }

    /**
     * Asynchronous. Success posts DidFetchProductEvent, and failure posts GenericApiErrorEvent.
     */
    public void get(int id) {
        // A fresh proxy is made on each call, but the adapter behind it is shared.
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(this.mApplicationContext);
        ProductSpecification client = restAdapter.create(ProductSpecification.class);

        Callback<ProductResponse> callback = new Callback<ProductResponse>() {
            @Override
            public void success(ProductResponse productResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchProductEvent(productResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        // The same fixed filter values that the collection products request sends.
        Map<String,String> options = new HashMap<String,String>();
        options.put("placeholders", "0");
        options.put("state", "sales");

        // Seven association names sent as repeated associations[] values, which appear in the
        // query in this order.
        List<String> associations = new ArrayList<String>();
        associations.add("inventor");
        associations.add("best_image");
        associations.add("attachments");
        associations.add("shop_attachments");
        associations.add("skus");
        associations.add("product_sections");
        associations.add("featured_images");

        // Sixteen field names sent as extra_fields[]; a response model receives each one only if
        // it has a field with the matching camelCase name under the shared naming policy.
        List<String> extra_fields = new ArrayList<String>();
        extra_fields.add("state");
        extra_fields.add("tagline");
        extra_fields.add("units_sold");
        extra_fields.add("days_in_store");
        extra_fields.add("price");
        extra_fields.add("name");
        extra_fields.add("id");
        extra_fields.add("description");
        extra_fields.add("category");
        extra_fields.add("average_rating");
        extra_fields.add("review_count");
        extra_fields.add("inventor_story");
        extra_fields.add("specifications");
        extra_fields.add("inventor_earnings");
        extra_fields.add("community_earnings_minus_inventor_earnings");
        extra_fields.add("influencer_count");

        // Sent as a single skus_associations[]=image parameter.
        List<String> skus_associations = new ArrayList<String>();
        skus_associations.add("image");

        // The argument order must match the interface: id, associations, extra fields, SKU
        // associations, options and callback.
        client.get(id, associations, extra_fields, skus_associations, options, callback);
    }
}
