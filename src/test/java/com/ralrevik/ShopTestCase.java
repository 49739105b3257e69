package com.ralrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.activities.MainMenuActivity;
import com.ralrevik.activities.ProductDetailActivity;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.clients.UserSessionClient;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.events.BusProvider;
import com.ralrevik.fragments.EverythingFragment;
import com.ralrevik.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Year;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh stand-in shop server on the port that api_endpoint names, with
 * the app's process-wide REST adapter rebuilt for this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    protected ShopServer server;
    protected QuirkyApplication app;

    @Before
    public void startServer() throws Exception {
        app = (QuirkyApplication) RuntimeEnvironment.getApplication();
        Field adapter = QuirkyRestAdapter.class.getDeclaredField("instance");
        adapter.setAccessible(true);
        adapter.set(null, null);
        server = ShopServer.start(URI.create(app.getString(R.string.api_endpoint)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Sends JSON to the stand-in server as the app does: its api key, its cookie store and its token. */
    protected JsonObject send(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.api_endpoint) + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Token token=\"" + app.getString(R.string.api_key) + "\"");
        if (app.isUserSignedIn()) c.setRequestProperty("X-OAUTH-TOKEN", app.getUserToken());
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        assertEquals(method + " " + path, 200, c.getResponseCode());
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** Reads JSON as the app's clients do (snake_case keys). */
    protected <T> T fromJson(JsonElement json, Class<T> type) {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, type);
    }

    /** Puts the sku in this session's cart; returns the cart item's id. */
    protected int cartItem(int skuId, int quantity) throws Exception {
        return send("POST", "/api/v2/cart_items", "{\"sku_id\":" + skuId + ",\"quantity\":" + quantity + "}").getAsJsonObject("data").get("id").getAsInt();
    }

    /** Saves an address in the state for this session (or signed-in user). */
    protected UserAddress savedAddress(String firstName, String state) throws Exception {
        return fromJson(send("POST", "/api/v2/addresses", "{\"first_name\":\"" + firstName + "\",\"last_name\":\"Tester\",\"line1\":\"1 Main St\","
            + "\"city\":\"Springfield\",\"state\":\"" + state + "\",\"zip\":\"90001\",\"country\":\"US\"}").get("data"), UserAddress.class);
    }

    /** Saves a card (expiring next year) billed to the address; returns its id. */
    protected int savedCard(int addressId, String number) throws Exception {
        return send("POST", "/api/v2/payment_profiles", "{\"number\":\"" + number + "\",\"verification_value\":\"123\",\"month\":1,\"year\":"
            + (Year.now().getValue() + 1) + ",\"address_id\":" + addressId + "}").getAsJsonObject("data").get("id").getAsInt();
    }

    /** Registers a user (Ada Lovelace) on the server, as RegisterUserActivity's request does. */
    protected void registerUser(String email, String password) throws Exception {
        send("POST", "/api/v2/users", "{\"first\":\"Ada\",\"last\":\"Lovelace\",\"email\":\"" + email + "\",\"password\":\""
            + password + "\",\"password_confirmation\":\"" + password + "\",\"terms\":true}");
    }

    /** Registers a user and signs in with the app's own session client; QuirkyApplication keeps the token. */
    protected void signIn(String email, String password) throws Exception {
        registerUser(email, password);
        new UserSessionClient(app).logIn(email, password);
        waitFor(() -> app.isUserSignedIn());
    }

    /** Takes the activities a test left resumed off the process-wide bus, so a later test's events don't reach them. */
    @After
    public void unregisterResumedActivities() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED)) {
            try {
                BusProvider.getInstance().unregister(activity);
            } catch (IllegalArgumentException notRegistered) {
                // not a bus subscriber
            }
        }
    }

    /** Opens the activity that `from` started last, its intent passed through a Parcel as between processes. */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row at this position of the launcher's first tab and opens the product screen the tap starts. */
    protected ProductDetailActivity openProduct(int position) throws Exception {
        Activity menu = Robolectric.setupActivity(MainMenuActivity.class);
        ListView list = null;
        for (Fragment fragment : menu.getFragmentManager().getFragments()) {
            if (fragment instanceof EverythingFragment) list = (ListView) fragment.getView().findViewById(R.id.listView);
        }
        final ListView products = list;
        waitFor(() -> products.getCount() > position);
        shadowOf(products).performItemClick(position);
        return openStarted(menu, ProductDetailActivity.class);
    }
}
