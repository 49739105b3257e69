/*
 * Builds one shared Retrofit RestAdapter on the first call and returns that same instance on every
 * later call, so all API clients send requests through one HTTP client, one header interceptor and
 * one Gson converter. The interceptor captures the application passed on the first call, and later
 * calls ignore their argument.
 */
package com.ralrevik.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.deserializers.DateTimeDeserializer;

import org.joda.time.DateTime;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class QuirkyRestAdapter  {

    private static RestAdapter instance;

    public static RestAdapter getInstance(final QuirkyApplication application) {

        if (instance == null) {
            // Runs for every request, so the sign-in check happens per request: the OAuth token
            // header is added only while the application reports a signed-in user, and signing in
            // or out takes effect without rebuilding the adapter.
            RequestInterceptor interceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // Produces a value of the form Token token="<key>", with the API key in double
                    // quotes.
                    request.addHeader("Authorization", String.format("Token token=\"%s\"", QuirkyApplication.API_KEY));
                    request.addHeader("Content-Type", "application/json; charset=utf-8");
                    request.addHeader("Accept", "application/json");
                    request.addHeader("X-App-Version", String.format("Android Platform Shop-%s", QuirkyApplication.APP_VERSION));
                    request.addHeader("User-Agent", String.format("Quirky Shop/%s", QuirkyApplication.APP_VERSION));
                    if (application.isUserSignedIn()) {
                        request.addHeader("X-OAUTH-TOKEN", application.getUserToken());
                    }
                }
            };

            // Maps snake_case JSON keys to camelCase Java fields, for example influencer_count to
            // influencerCount, and parses DateTime fields with the custom deserializer.
            Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
                .create();

            // BASIC logging records the request line and the response status of each call.
            instance = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(QuirkyApplication.API_ENDPOINT)
                .setClient(new OkClient(application.getHttpClient()))
                .setRequestInterceptor(interceptor)
                .setConverter(new GsonConverter(gson)).build();
        }

        return instance;
    }
}
