/*
 * Requests one page of collections with the given page and per_page values and reports the result
 * on the event bus: success posts a DidFetchCollectionEvent with the parsed response, and failure
 * posts a GenericApiErrorEvent with the error and logs its message. The call is asynchronous, so
 * get returns before either event is posted.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.responses.CollectionResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchCollectionEvent;
import com.ralrevik.events.GenericApiErrorEvent;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class CollectionsClient {

    private static final String TAG = "CollectionsClient";
    private QuirkyApplication mApplicationContext;

    /**
     * The cast requires the application object; passing an activity context throws
     * ClassCastException here.
     */
    public CollectionsClient(Context context) {
        mApplicationContext = (QuirkyApplication) context;
    }

    /**
     * Both ints become plain query parameters, so get(1, 20) requests
     * /api/v2/collections?page=1&per_page=20.
     */
    interface CollectionsSpecification {
        @GET("/api/v2/collections")
        void get(
            @Query("page") int page,
            @Query("per_page") int per_page,
            Callback<CollectionResponse> cb
        );
    }

    public void get(int page, int per_page) {
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(this.mApplicationContext);
        CollectionsSpecification client = restAdapter.create(CollectionsSpecification.class);

        Callback<CollectionResponse> callback = new Callback<CollectionResponse>() {
            @Override
            public void success(CollectionResponse collectionResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchCollectionEvent(collectionResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, "Error: " + error.getMessage());
            }
        };

        client.get(page, per_page, callback);
    }

}
