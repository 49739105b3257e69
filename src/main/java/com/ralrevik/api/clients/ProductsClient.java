/*
 * Requests one page of products from the v2 products endpoint and reports the outcome on the
 * shared event bus instead of returning it. get builds a Retrofit proxy and limits the query to
 * sales-state products. It asks for a fixed set of associations and extra fields, adds the page
 * and the optional filters, and starts an asynchronous call. The callback posts
 * DidFetchEverythingProductsEvent on success or GenericApiErrorEvent on failure, and both carry
 * the caller's source string.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.responses.CollectionProductsResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchEverythingProductsEvent;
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
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class ProductsClient {
    private static final String TAG = "ProductsClient";

    /**
     * The constructor casts the context to QuirkyApplication, so any other Context throws
     * ClassCastException there.
     */
    private QuirkyApplication mApplicationContext;

    public ProductsClient(Context context) {
        mApplicationContext = (QuirkyApplication)context;
    }

    /**
     * Retrofit turns the annotated method into an HTTP call, and each List becomes one repeated
     * associations[] or extra_fields[] query entry per element.
     */
    interface ProductsSpecification {

        @GET("/api/v2/products")
        void get(@Query("associations[]") List<String> associations,
                 @Query("extra_fields[]") List<String> extraFields,
                 @QueryMap Map<String, String> parameters, Callback<CollectionProductsResponse> callback);

    }

    /**
     * source is never sent to the server. It is carried into the success and error events so
     * subscribers can tell which request a page answers.
     */
    public void get(final String source, int page, int perPage, boolean appEnabled, String category) {
        // The adapter and proxy are built on every call here, not once in the constructor.
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(mApplicationContext);
        ProductsSpecification client = restAdapter.create(ProductsSpecification.class);

        final Callback<CollectionProductsResponse> callback = new Callback<CollectionProductsResponse>() {
            @Override
            public void success(CollectionProductsResponse productResponse, Response response) {
                // An empty page is posted too: it tells the list that paging has ended.
                BusProvider.getInstance().post(new DidFetchEverythingProductsEvent(source, productResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(source, error));
                Log.i(TAG, error.getMessage());
            }
        };

        // Example: page 2, perPage 20, appEnabled false and category null give placeholders=0,
        // state=sales, page=2 and per_page=20, with no app_enabled or category entry.
        Map<String, String> requestParmeters = new HashMap<>();
        requestParmeters.put("placeholders", "0");
        requestParmeters.put("state", "sales");
        requestParmeters.put("page", String.valueOf(page));
        requestParmeters.put("per_page", String.valueOf(perPage));

        // app_enabled is only added when true, so false leaves the filter off rather than sending
        // 0.
        if (appEnabled) {
            requestParmeters.put("app_enabled", "1");
        }
        if(category != null) {
            requestParmeters.put("category", category);
        }

        List<String> associations = new ArrayList<String>();
        associations.add("best_image");
        associations.add("attachments");
        associations.add("shop_attachments");
        associations.add("featured_images");
        associations.add("inventor");

        List<String> extraFields = new ArrayList<String>();
        extraFields.add("state");
        extraFields.add("price");
        extraFields.add("name");
        extraFields.add("id");
        extraFields.add("category");
        extraFields.add("influencer_count");

        client.get(associations, extraFields, requestParmeters, callback);


    }
}
