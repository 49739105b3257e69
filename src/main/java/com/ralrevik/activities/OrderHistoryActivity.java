/*
 * Lists the signed-in user's past orders and opens a carrier tracking page in a browser when an
 * order with a tracking number is tapped. Every onResume shows a progress spinner and asks
 * ShoppingCartClient for the history. The answer arrives on the Otto @Subscribe handlers: the
 * success handler stops the spinner and fills the adapter, and the error handler stops it and
 * shows a toast. Taps read the order at that list position back from the same adapter.
 */
package com.ralrevik.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrevik.R;
import com.ralrevik.adapters.OrderHistoryAdapter;
import com.ralrevik.api.clients.ShoppingCartClient;
import com.ralrevik.api.model.ShoppingCartOrder;
import com.ralrevik.events.DidFetchOrderHistoryEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.OrderUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Gets the order history for a given authenticated user.
 */
public class OrderHistoryActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "OrderHistoryActivity";

    private OrderHistoryAdapter mAdapter;

    private ShoppingCartClient mClient;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getString(R.string.order_history));

        setContentView(R.layout.order_history);

        mClient = new ShoppingCartClient(getApplicationContext());

        // Starts with an empty list so the ListView can be bound before the asynchronous fetch
        // returns.
        mAdapter = new OrderHistoryAdapter(this, R.layout.order_history_list_item, new ArrayList<ShoppingCartOrder>());
        this.setListAdapter(mAdapter);

        getListView().setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the history each time the screen
        // returns to the foreground.
        startProgressSpinner(getString(R.string.loading_history), getString(R.string.please_wait));
        mClient.fetchOrderHistory();
    }

    @Subscribe
    public void onDidFetchOrderHistoryEvent(DidFetchOrderHistoryEvent event) {
        Log.i(TAG, "onDidFetchOrderHistoryEvent");
        stopProgressSpinner();
        // An empty result keeps whatever rows the adapter already holds; notifyDataSetChanged runs
        // in both cases.
        if (!event.response.data.isEmpty()) {
            mAdapter.setItems(event.response.data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
        stopProgressSpinner();
        Toast.makeText(this, getString(R.string.fail_get_order_history), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Do nothing if we don't have an adapter yet.
        if (mAdapter != null) {
            ShoppingCartOrder order = mAdapter.getItem(position);

            Log.i(TAG, String.format("%d - %s", order.id, order.trackingNumber));
            // Orders with a blank tracking number ignore taps, and so does a number for which
            // OrderUtil returns a null URL.
            if (!TextUtil.isBlank(order.trackingNumber)) {
                // Make a url.
                String url = OrderUtil.getTrackingUrl(order.trackingNumber);
                Log.i(TAG, "url = " + url);

                if (url != null) {
                    // Open a web browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Gives each order one of three fixed tracking numbers chosen by a random value mod 3; for
     * example r = 7 gives 7 % 3 = 1, which selects the second number.
     */
    private void insertRandomTrackingNumbers(List<ShoppingCartOrder> orders) {
        for (ShoppingCartOrder order : orders) {
            int r = randInt(1, 50);
            int mod = r % 3;
            if (mod == 0) {
                order.trackingNumber = "570837256133"; // Fedex
            }
            if (mod == 1) {
                order.trackingNumber = "9405511201080915559406"; // USPS
            }
            if (mod == 2) {
                order.trackingNumber = "1Z9A5T160363913890"; // UPS
            }
        }
    }

    /**
     * For min 1 and max 50 this calls nextInt(50), which gives 0 to 49, and adding 1 gives 1 to
     * 50; each call creates a new Random.
     */
    private int randInt(int min, int max) {
        // Usually this can be a field rather than a method variable
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
