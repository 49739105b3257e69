/*
 * Fetches one page of reviews for a product, asking the server to embed the rating and user
 * associations, and posts a DidFetchProductReviewsEvent on success or a GenericApiErrorEvent on
 * failure. Paging comes from the caller, placeholders is passed as a fixed 0, and the result
 * arrives later on the event bus.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.responses.ProductReviewsResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchProductReviewsEvent;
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

public class ProductReviewsClient {

    private static final String TAG = "ProductReviewsClient";
    private QuirkyApplication mApplicationContext;

    public ProductReviewsClient(Context context) {
        mApplicationContext = (QuirkyApplication) context;
    }

    /**
     * Here placeholders is a typed int parameter, not a map entry as in the other product
     * requests.
     */
    interface ProductRatingsSpecification {
        @GET("/api/v2/products/{id}/reviews")
        void get(
            @Path("id") int id,
            @Query("page") int page,
            @Query("per_page") int per_page,
            @Query("placeholders") int placeholders,
            @Query("associations[]") List<String> associations,
            Callback<ProductReviewsResponse> cb);
    }

    public void get(int id, int page, int per_page) {
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(this.mApplicationContext);
        ProductRatingsSpecification client = restAdapter.create(ProductRatingsSpecification.class);

        Callback<ProductReviewsResponse> callback = new Callback<ProductReviewsResponse>() {
            @Override
            public void success(ProductReviewsResponse productRatingsResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchProductReviewsEvent(productRatingsResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        Map<String,String> search = new HashMap<String,String>();
        search.put("placeholders", "0");

        // Requests rating and user as repeated associations[] values.
        List<String> associations = new ArrayList<String>();
        associations.add("rating");
        associations.add("user");

        // The fourth argument supplies placeholders=0 directly, so get(42, 1, 10) requests
        // /api/v2/products/42/reviews with page=1, per_page=10 and placeholders=0, plus both
        // associations.
        client.get(id, page, per_page, 0, associations, callback);
    }
}
