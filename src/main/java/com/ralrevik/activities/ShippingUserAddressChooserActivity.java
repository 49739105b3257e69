/*
 * Shows the user's saved addresses, fetched from the server, with the address passed in marked as
 * selected. Tapping a row sets that address as the cart address and returns it as RESULT_OK. The
 * menu item opens the add-address screen for a result. When that screen returns a created address,
 * onActivityResult records it and sets a flag. onResume, which Android runs after
 * onActivityResult, then returns the new address as this screen's result instead of showing the
 * list again.
 */
package com.ralrevik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.ShippingUserAddressAdapter;
import com.ralrevik.api.clients.UserAddressesClient;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.events.DidFetchUserAddressesEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.squareup.otto.Subscribe;

public class ShippingUserAddressChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ShippingUserAddressChooserActivity";

    private QuirkyApplication mApplication;

    private UserAddressesClient mAddressClient;
    private ShippingUserAddressAdapter mAdapter;
    private ListView mListView;

    private UserAddress mUserAddress;


    /**
     * Set in onActivityResult when the add screen returns an address. onResume then returns that
     * address as this screen's result.
     */
    private boolean mDidCreateAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(getString(R.string.addresses));

        setContentView(R.layout.shipping_user_addresses);

        mApplication = (QuirkyApplication) getApplication();


        Bundle data = getIntent().getExtras();
        // getExtras is used without a null check, so this screen must be started with an extras
        // bundle; the address key itself is optional.
        if(data.containsKey(Constants.ADDRESS)) {
            mUserAddress = data.getParcelable(Constants.ADDRESS);
        }

        mListView = (ListView)findViewById(R.id.list_view);

        mAdapter = new ShippingUserAddressAdapter(getApplicationContext());

        if(mUserAddress != null) {
            // Marks the currently chosen address in the list by its id.
            mAdapter.setSelectedAddressId(mUserAddress.id);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mAddressClient = new UserAddressesClient(getApplicationContext());


        // Starts the asynchronous fetch; the list is filled in onDidFetchUserAddressesEvent.
        mAddressClient.fetch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shipping_methods_overview_action_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_add_address:
                launchAddAddressActivity();
                break;
            default:
                break;
        }
        // Returns true for every item, including items not handled here.
        return true;
    }

    @Subscribe
    public void onDidFetchUserAddressesEvent(DidFetchUserAddressesEvent event) {
        Log.i(TAG, "onDidFetchUserAddressesEvent");

        stopProgressSpinner();

        mAdapter.setItems(event.response.data);
        mAdapter.notifyDataSetChanged();
    }


    @Subscribe
    public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
        Log.i(TAG, "onGenericApiErrorEvent");
        stopProgressSpinner();
        Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // The tapped row becomes the cart address and is returned as RESULT_OK.
        UserAddress userAddress = (UserAddress) mAdapter.getItem(pos);
        mApplication.setShoppingCartAddress(userAddress);
        Log.i(TAG, "Address picker = " + userAddress.id);


        Intent intent = new Intent();
        intent.putExtra(Constants.ADDRESS, userAddress);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void launchAddAddressActivity() {
        Intent i = new Intent(getApplicationContext(), ShippingAddAddressActivity.class);
        startActivityForResult(i, Constants.CREATED_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: ");

        if(data!=null){
            Log.i(TAG, "data: "+data.toString());
        }


        if(resultCode==Activity.RESULT_OK){
            Log.i(TAG, String.format("RESULT_OK: resultCode=%d, requestCode=%d", resultCode, requestCode));

        // The address is taken only when the result is RESULT_OK and the request code matches. The
        // flag defers finishing to onResume, which runs after this callback.
        if(requestCode==Constants.CREATED_ADDRESS){
            mUserAddress = data.getParcelableExtra(Constants.ADDRESS);
            mDidCreateAddress = true;
            Log.i(TAG, "CREATED_ADDRESS: address = " + mUserAddress.toString());
        }
        }else{
            Log.i(TAG, String.format("resultCode NOT OK = %d", resultCode));

        }
    }

    private void setAddressAndFinish(UserAddress userAddress) {
        Intent returnData = new Intent(getApplicationContext(), ShoppingCartShippingOverviewActivity.class);
        returnData.putExtra(Constants.ADDRESS, userAddress);
        setResult(Activity.RESULT_OK, returnData);
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Finishes straight away with the new address instead of showing the list again. The
        // spinner covers the screen until it closes.
        if(mDidCreateAddress && mUserAddress!=null){
            startProgressSpinner(getString(R.string.loading), getString(R.string.please_wait));
            setAddressAndFinish(mUserAddress);
        }
    }
}
