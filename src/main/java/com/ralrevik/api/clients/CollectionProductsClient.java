/*
 * Fetches one page of the products in a collection and reports the outcome on the event bus
 * instead of returning it: success posts the parsed response, and failure posts a generic API
 * error carrying the RetrofitError. get returns at once, and the callback runs later when the
 * request completes. The constructor casts the given context to QuirkyApplication, so any other
 * context throws ClassCastException.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.responses.CollectionProductsResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchCollectionProductsEvent;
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

public class CollectionProductsClient {

    private static final String TAG = "ProductsClient";
    private QuirkyApplication mApplicationContext;

    public CollectionProductsClient(Context context) {
        mApplicationContext = (QuirkyApplication) context;
    }

    /**
     * Retrofit implements this interface: the id fills the path, the map adds one query parameter
     * for each entry, and each list element is sent as its own repeated associations[] or
     * extra_fields[] parameter.
     */
    interface CollectionProductsSpecification {
        @GET("/api/v2/collections/{id}/products")
        void get(
            @Path("id") int id,
            @QueryMap Map<String,String> queries,
            @Query("associations[]") List<String> associations,
            @Query("extra_fields[]") List<String> extra_fields,
            Callback<CollectionProductsResponse> cb
        );
    }

    /**
     * A new service proxy is created on each call, built from the shared adapter.
     */
    public void get(int id, int page, int per_page) {
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(this.mApplicationContext);
        CollectionProductsSpecification client = restAdapter.create(CollectionProductsSpecification.class);

        Callback<CollectionProductsResponse> callback = new Callback<CollectionProductsResponse>() {
            @Override
            public void success(CollectionProductsResponse collectionResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchCollectionProductsEvent(collectionResponse));
            }
 
            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                // Only the error message is logged, at info level.
                Log.i(TAG, error.getMessage());
            }
        };

        // Fixed filters merged with the caller's paging; for example, page 2 and per_page 20 add
        // page=2, per_page=20, placeholders=0 and state=sales, in no fixed order because the map
        // is a HashMap.
        Map<String,String> search = new HashMap<String,String>();

        // Five related record names, each sent as its own associations[] value.
        List<String> associations = new ArrayList<String>();
        associations.add("best_image");
        associations.add("attachments");
        associations.add("shop_attachments");
        associations.add("featured_images");
        associations.add("inventor");

        // Six field names sent as extra_fields[]; under the underscore naming policy, a response
        // model receives each one only if it has a field with the matching camelCase name.
        List<String> extra_fields = new ArrayList<String>();
        extra_fields.add("state");
        extra_fields.add("price");
        extra_fields.add("name");
        extra_fields.add("id");
        extra_fields.add("category");
        extra_fields.add("influencer_count");

        search.put("page", String.valueOf(page));
        search.put("per_page", String.valueOf(per_page));
        search.put("placeholders", "0");
        search.put("state", "sales");

        client.get(id, search, associations, extra_fields, callback);
    }
}
