/*
 * Tests behaviour that spans the whole app rather than one screen. The first test signs in, stores
 * an address, builds a second QuirkyApplication on the same base context, and expects the sign-in,
 * the token and the preferred address to carry over. It then expects a request made through that
 * second application to be answered for the same user. The second test turns the network off and
 * expects the offline toast on three different screens.
 */
package com.ralrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrevik.activities.DisplayLegalActivity;
import com.ralrevik.activities.OrderHistoryActivity;
import com.ralrevik.activities.ShoppingCartViewActivity;
import com.ralrevik.api.QuirkyRestAdapter;
import com.ralrevik.api.clients.UserProfileClient;
import com.ralrevik.api.model.UserAddress;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchUserMeEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuirkyApplicationTest extends ShopTestCase {

    @Test
    public void afterARestartTheUserIsStillSignedInWithTheSameAddressAndRequestsCarryTheStoredToken() throws Exception {
        signIn("ada@example.com", "analytical");
        UserAddress address = savedAddress("Ada", "CA");
        app.setShoppingCartAddress(address);

        // A bare new instance stands for the app after a restart; it has only what it can read
        // from its context.
        QuirkyApplication restarted = new QuirkyApplication();
        // attachBaseContext is protected, so reflection is how the new instance gets app's base
        // context and sees what app stored.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        assertTrue(restarted.isUserSignedIn());
        assertEquals(app.getUserToken(), restarted.getUserToken());
        assertEquals(address.id, restarted.getPreferredAddress().id);
        assertEquals(address.toSentence, restarted.getPreferredAddress().toSentence);

        // Nulls the static instance field so that the adapter built during signIn is dropped, and
        // the fetch below starts from the restarted application.
        Field adapter = QuirkyRestAdapter.class.getDeclaredField("instance");
        adapter.setAccessible(true);
        adapter.set(null, null);
        final List<DidFetchUserMeEvent> fetched = new ArrayList<>();
        // Otto finds the @Subscribe method on this anonymous object. It is registered before
        // fetchMe so the reply can't be missed, and unregistered afterwards so later tests' events
        // don't reach it.
        Object listener = new Object() {
            @Subscribe
            public void onDidFetchUserMeEvent(DidFetchUserMeEvent event) {
                fetched.add(event);
            }
        };
        BusProvider.getInstance().register(listener);
        new UserProfileClient(restarted).fetchMe();
        // waitFor idles the main looper between checks, which lets the client's result arrive on
        // the list.
        waitFor(() -> !fetched.isEmpty());
        BusProvider.getInstance().unregister(listener);
        // Getting Ada's email back means the server took the token that restarted sent as hers.
        assertEquals("ada@example.com", fetched.get(0).response.data.email);
    }

    @Test
    public void anOfflineDeviceGetsTheNoticeOnEveryKindOfScreen() throws Exception {
        String offline = app.getString(R.string.device_offline);
        // With the network still up, setup goes through resume without a toast, so the toasts
        // later in this test come from going offline.
        Robolectric.buildActivity(DisplayLegalActivity.class).setup();
        assertFalse(ShadowToast.showedToast(offline));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED active network makes isConnected false, so NetworkUtil.isOnline answers
        // false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (Class<? extends Activity> screen : Arrays.asList(DisplayLegalActivity.class, OrderHistoryActivity.class, ShoppingCartViewActivity.class)) {
            // Clearing the toasts for each screen keeps one screen's toast from passing the check
            // for the next one.
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            assertTrue(screen.getSimpleName(), ShadowToast.showedToast(offline));
        }
    }
}
