/*
 * Wraps the v2 cart and order endpoints: reading the cart, adding, updating and deleting items,
 * estimating totals with or without a discount code, placing an order and listing past orders.
 * Each public method builds a request and starts it through one Retrofit proxy created in the
 * constructor. It answers only by posting an event on the shared bus from the callback. Most
 * failures post GenericApiErrorEvent and log the message, but the two estimate calls parse the
 * error body and post DidFailEstimateShoppingCartEvent. Both estimate calls build their query with
 * parametersForCartEstimate, and deleteItemFromCartBlocking is the only call that waits for the
 * response.
 */
package com.ralrevik.api.clients;

import android.content.Context;
import android.util.Log;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.model.AddItemToCart;
import com.ralrevik.api.model.ShoppingCart;
import com.ralrevik.api.requests.ShoppingCartOrderBody;
import com.ralrevik.api.requests.ShoppingCartUpdateItemQuantityBody;
import com.ralrevik.api.responses.GenericSuccessResponse;
import com.ralrevik.api.responses.OrderHistoryResponse;
import com.ralrevik.api.responses.ShoppingCartEstimateErrorResponse;
import com.ralrevik.api.responses.ShoppingCartEstimateResponse;
import com.ralrevik.api.responses.ShoppingCartFetchResponse;
import com.ralrevik.api.responses.ShoppingCartPlaceOrderResponse;
import com.ralrevik.api.responses.ShoppingCartUpdateItemResponse;
import com.ralrevik.api.responses.ShoppingCartValidatePromoCodeEstimateResponse;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidAddItemToShoppingCartEvent;
import com.ralrevik.events.DidDeleteItemFromShoppingCartEvent;
import com.ralrevik.events.DidEstimateShoppingCartEvent;
import com.ralrevik.events.DidEstimateWithPromoCodeShoppingCartEvent;
import com.ralrevik.events.DidFailEstimateShoppingCartEvent;
import com.ralrevik.events.DidFetchOrderHistoryEvent;
import com.ralrevik.events.DidFetchShoppingCartEvent;
import com.ralrevik.events.DidPlaceOrderShoppingCartEvent;
import com.ralrevik.events.DidUpdateShoppingCartItemEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class ShoppingCartClient {
    private static final String TAG = "ShoppingCartClient";

    interface ShoppingCartClientSpecification {


        /**
         * fetch passes product and sku here, so the server embeds them with each cart item.
         */
        @GET("/api/v2/cart_items")
        void fetch(@Query("associations[]") List<String> associations, Callback<ShoppingCartFetchResponse> callback);

        @POST("/api/v2/cart_items")
        void addItem(@Body AddItemToCart data, Callback<ShoppingCartUpdateItemResponse> callback);

        @PUT("/api/v2/cart_items/{id}")
        void updateItemQuantity(@Path("id") int cartItemId, @Body ShoppingCartUpdateItemQuantityBody data, Callback<ShoppingCartUpdateItemResponse> callback);

        /**
         * Two methods share this DELETE route: the one taking a Callback runs asynchronously, and
         * the one returning GenericSuccessResponse runs synchronously on the calling thread.
         */
        @DELETE("/api/v2/cart_items/{id}")
        void deleteItemFromCart(@Path("id") int cartItemId, Callback<GenericSuccessResponse> callback);

        /**
         * In Retrofit 1 a synchronous method throws RetrofitError when the request fails instead
         * of returning a value.
         */
        @DELETE("/api/v2/cart_items/{id}")
        GenericSuccessResponse deleteItemFromCart(@Path("id") int cartItemId);

        @GET("/api/v2/cart_items/validate_discount_code_and_estimate")
        void estimateWithPromoCode(@QueryMap HashMap<String, String> parameters, Callback<ShoppingCartValidatePromoCodeEstimateResponse> callback);

        @GET("/api/v2/cart_items/estimate")
        void estimate(@QueryMap HashMap<String, String> parameters, Callback<ShoppingCartEstimateResponse> callback);

        @POST("/api/v2/orders")
        void place(@Body ShoppingCartOrderBody data, Callback<ShoppingCartPlaceOrderResponse> callback);

        @GET("/api/v2/orders")
        void orderHistory(Callback<OrderHistoryResponse> callback);
    }

    private QuirkyApplication mApplicationContext;
    /**
     * Shared by every public method, so the proxy is created only once per client.
     */
    private ShoppingCartClientSpecification mClient;

    public ShoppingCartClient(Context context) {
        mApplicationContext = (QuirkyApplication)context;
        RestAdapter restAdapter = QuirkyRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(ShoppingCartClientSpecification.class);
    }

    /**
     * The AddItemToCart body is sent as given, and success posts DidAddItemToShoppingCartEvent
     * with the server's item response.
     */
    public void addItem(AddItemToCart data) {

        final Callback<ShoppingCartUpdateItemResponse> callback = new Callback<ShoppingCartUpdateItemResponse>() {
            @Override
            public void success(ShoppingCartUpdateItemResponse addResponse, Response response) {
                BusProvider.getInstance().post(new DidAddItemToShoppingCartEvent(addResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        mClient.addItem(data, callback);
    }

    public void fetch() {

        final Callback<ShoppingCartFetchResponse> callback = new Callback<ShoppingCartFetchResponse>() {
            @Override
            public void success(ShoppingCartFetchResponse fetchResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchShoppingCartEvent(fetchResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };


        // Each name becomes one repeated associations[] query entry.
        List<String> associations = new ArrayList<String>();
        associations.add("product");
        associations.add("sku");

        mClient.fetch(associations, callback);
    }

    public void updateItemQuantity(int cartItemId, int newQuantity) {

        // The body carries the id as well as the quantity, and the same id also fills the {id}
        // path segment.
        final ShoppingCartUpdateItemQuantityBody data = new ShoppingCartUpdateItemQuantityBody();
        data.id = cartItemId;
        data.quantity = newQuantity;

        final Callback<ShoppingCartUpdateItemResponse> callback = new Callback<ShoppingCartUpdateItemResponse>() {
            @Override
            public void success(ShoppingCartUpdateItemResponse fetchResponse, Response response) {
                BusProvider.getInstance().post(new DidUpdateShoppingCartItemEvent(fetchResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        // Example: updateItemQuantity(42, 3) sends PUT /api/v2/cart_items/42 with id 42 and
        // quantity 3 in the body.
        mClient.updateItemQuantity(data.id, data, callback);
    }

    public void deleteItemFromCart(int cartItemId) {
        final Callback<GenericSuccessResponse> callback = new Callback<GenericSuccessResponse>() {
            @Override
            public void success(GenericSuccessResponse fetchResponse, Response response) {
                // The response body isn't forwarded; the event only signals that the delete
                // succeeded.
                BusProvider.getInstance().post(new DidDeleteItemFromShoppingCartEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };

        mClient.deleteItemFromCart(cartItemId, callback);
    }

    /**
     * Blocks the calling thread until the DELETE completes. It returns true whenever the call
     * returns, a failed request comes out as a RetrofitError thrown by the synchronous call, and
     * no bus event is posted either way.
     */
    public boolean deleteItemFromCartBlocking(int id) {
        mClient.deleteItemFromCart(id);
        return true;
    }

    public void estimateWithPromoCode(ShoppingCart cart) {

        final Callback<ShoppingCartValidatePromoCodeEstimateResponse> callback = new Callback<ShoppingCartValidatePromoCodeEstimateResponse>() {
            @Override
            public void success(ShoppingCartValidatePromoCodeEstimateResponse cartResponse, Response response) {
                BusProvider.getInstance().post(new DidEstimateWithPromoCodeShoppingCartEvent(cartResponse));
            }

            @Override
            public void failure(RetrofitError error) {


                // Estimate failures are parsed as ShoppingCartEstimateErrorResponse and sent to
                // estimate subscribers, not as the generic error event, and no log line is
                // written.
                ShoppingCartEstimateErrorResponse validationError = (ShoppingCartEstimateErrorResponse)error.getBodyAs(ShoppingCartEstimateErrorResponse.class);

                BusProvider.getInstance().post(new DidFailEstimateShoppingCartEvent(validationError));
            }
        };



        // Both estimate calls send the same query, built from the cart.
        mClient.estimateWithPromoCode(this.parametersForCartEstimate(cart), callback);
    }

    public void estimate(ShoppingCart cart) {

        final Callback<ShoppingCartEstimateResponse> callback = new Callback<ShoppingCartEstimateResponse>() {
            @Override
            public void success(ShoppingCartEstimateResponse cartResponse, Response response) {
                BusProvider.getInstance().post(new DidEstimateShoppingCartEvent(cartResponse));
            }

            @Override
            public void failure(RetrofitError error) {

                // Same handling as estimateWithPromoCode, so a DidFailEstimateShoppingCartEvent's
                // type alone doesn't show which estimate failed.
                ShoppingCartEstimateErrorResponse validationError = (ShoppingCartEstimateErrorResponse)error.getBodyAs(ShoppingCartEstimateErrorResponse.class);
                BusProvider.getInstance().post(new DidFailEstimateShoppingCartEvent(validationError));
            }
        };

        mClient.estimate(this.parametersForCartEstimate(cart), callback);
    }

    /**
     * The caller builds the order body, and success posts DidPlaceOrderShoppingCartEvent.
     */
    public void place(ShoppingCartOrderBody body) {

        final Callback<ShoppingCartPlaceOrderResponse> callback = new Callback<ShoppingCartPlaceOrderResponse>() {
            @Override
            public void success(ShoppingCartPlaceOrderResponse cartResponse, Response response) {
                BusProvider.getInstance().post(new DidPlaceOrderShoppingCartEvent(cartResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };



        mClient.place(body, callback);
    }

    /**
     * Lists orders with GET /api/v2/orders, the same path that place posts to.
     */
    public void fetchOrderHistory() {

        final Callback<OrderHistoryResponse> callback = new Callback<OrderHistoryResponse>() {
            @Override
            public void success(OrderHistoryResponse cartResponse, Response response) {
                BusProvider.getInstance().post(new DidFetchOrderHistoryEvent(cartResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new GenericApiErrorEvent(error));
                Log.i(TAG, error.getMessage());
            }
        };



        mClient.orderHistory(callback);
    }

    /**
     * cart.address and cart.shippingMethod must be non-null, or this throws NullPointerException
     * before any request starts. A null cartItemIds is allowed and gives an empty id list.
     */
    private HashMap<String, String> parametersForCartEstimate(ShoppingCart cart) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("address_id", String.valueOf(cart.address.id));

        // The ids are turned into strings first and then passed to TextUtil.join with a comma
        // separator as one cart_item_ids value.
        List<String> itemIds = new ArrayList<>();
        if (cart.cartItemIds != null) {
            for (Integer id: cart.cartItemIds) {
                itemIds.add(String.valueOf(id));
            }
        }

        parameters.put("cart_item_ids", TextUtil.join(itemIds, ","));
        // discountCode is put as is, with no null check, and the plain estimate call sends it too.
        parameters.put("discount_code", cart.discountCode);
        parameters.put("shipping_option_id", String.valueOf(cart.shippingMethod.id));

        return parameters;
    }
}
