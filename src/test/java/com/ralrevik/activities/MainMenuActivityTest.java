/*
 * Exercises the tabbed catalogue screen against the shop server: tab titles, the product ids each
 * tab lists, row rendering, paging on scroll, recovery from server errors, and the cart badge and
 * menu. A tab's list is found either through shownPage, the page whose fragment is visible, or
 * through page, by fragment class. Paging is checked by counting empty gift card fetches on the
 * event bus, and by parsing the request lines the REST adapter writes to the log.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.adapters.TabAdapter;
import com.ralrevik.api.model.Product;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchEverythingProductsEvent;
import com.ralrevik.fragments.AppEnabledFragment;
import com.ralrevik.fragments.BestSellersFragment;
import com.ralrevik.stubs.ShopServer;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainMenuActivityTest extends ShopTestCase {
    /**
     * Counts gift card fetches that came back empty. It changes only while this test object is
     * registered on the bus.
     */
    private int mEmptyGiftCardPages;

    @Test
    public void launcherShowsNineTabsTitledByTheTabAdapter() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        ActionBar actionBar = activity.getActionBar();
        // A second adapter made only to read the expected titles, so the check does not hard-code
        // title strings.
        TabAdapter titles = new TabAdapter(activity.getFragmentManager(), activity);

        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals(9, actionBar.getTabCount());
        for (int i = 0; i < 9; i++) {
            TextView title = (TextView) actionBar.getTabAt(i).getCustomView();
            assertEquals(titles.getPageTitle(i), title.getText().toString());
        }
    }

    @Test
    public void eachTabListsItsOwnProductsFromTheServer() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        // Expected ids per tab, in tab order. Tab 0 holds the 16 products of the first page, and
        // each later array is one tab's full list.
        int[][] expected = {{101, 102, 103, 104, 201, 202, 203, 301, 302, 303, 304, 401, 402, 403, 404, 501},
            {102, 201, 303, 403}, {102, 101, 401, 201, 502, 303, 601, 402, 203, 301}, {101, 102, 103, 104},
            {601, 602}, {201, 202, 203}, {301, 302, 303, 304}, {401, 402, 403, 404}, {501, 502, 503}};
        for (int tab = 0; tab < 9; tab++) {
            activity.getActionBar().getTabAt(tab).select();
            final ListView list = (ListView) shownPage(activity).findViewById(R.id.listView);
            final int[] ids = expected[tab];
            // Lists fill asynchronously after a tab is selected, so the test waits until the count
            // matches before it checks the order.
            waitFor(() -> list.getCount() == ids.length);
            for (int i = 0; i < ids.length; i++) {
                assertEquals("tab " + tab, ids[i], ((Product) list.getItemAtPosition(i)).id);
            }
        }
    }

    @Test
    public void rowsShowTheProductsScrollingLoadsTheNextPageAndATapOpensTheProduct() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        final ListView list = (ListView) shownPage(activity).findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 16);

        // Row 0 is a discounted product. Its list price is struck through, its discounted price is
        // shown, and its name is tinted with its category color.
        View discounted = list.getChildAt(0);
        assertEquals("Pocket Power Bank", text(discounted, R.id.product_name));
        assertEquals("A full phone charge that fits in a coin pocket", text(discounted, R.id.tagline));
        assertEquals("$34.99", text(discounted, R.id.price));
        assertEquals("$27.99", text(discounted, R.id.discounted_price));
        assertTrue((((TextView) discounted.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(activity.getResources().getColor(R.color.category_electronics_and_power),
            ((TextView) discounted.findViewById(R.id.product_name)).getCurrentTextColor());
        // Row 1 has no discount, so the discounted price is gone and the list price has no
        // strike-through.
        View plain = list.getChildAt(1);
        assertEquals(View.GONE, plain.findViewById(R.id.discounted_price).getVisibility());
        assertEquals(0, ((TextView) plain.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // Selecting the last loaded row reaches the end of the list and loads the next page, which
        // adds four products: 16 becomes 20.
        list.setSelection(15);
        waitFor(() -> list.getCount() == 20);
        assertEquals(602, ((Product) list.getItemAtPosition(19)).id);

        // A tap on row 19 opens the detail screen with that product in the PRODUCT_KEY extra.
        shadowOf(list).performItemClick(19);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(602, ((Product) started.getParcelableExtra(ProductDetailActivity.PRODUCT_KEY)).id);
    }

    @Test
    public void anEmptyLastPageEndsPagingAndLeavesTheListShown() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        // Registering lets the subscriber below count empty gift card pages. It is unregistered
        // once the count reaches one.
        BusProvider.getInstance().register(this);
        activity.getActionBar().getTabAt(4).select();
        View page = shownPage(activity);
        final ListView list = (ListView) page.findViewById(R.id.listView);
        waitFor(() -> mEmptyGiftCardPages == 1);
        BusProvider.getInstance().unregister(this);

        // After a page with no data, the gift card tab still shows its two products and keeps its
        // empty view hidden.
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void comingBackToTheCatalogueShowsEachProductOnce() throws Exception {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        final ListView list = (ListView) shownPage(controller.get()).findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 16);

        // A full stop and restart cycle, with the main looper drained, must leave 16 rows rather
        // than adding the first page again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, list.getCount());
    }

    @Test
    public void scrollingWhileAPageLoadsStillAsksForThePagesInTurn() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        final ListView list = (ListView) shownPage(activity).findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 16);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports the end of the list three times while the next page loads: 14 first visible plus
        // 2 visible equals the 16 total.
        for (int i = 0; i < 3; i++) {
            scroll.onScroll(list, 14, 2, 16);
        }
        waitFor(() -> list.getCount() == 20);

        // Reaching row 19 asks for page 3. The log must then list pages 1, 2 and 3 in order, so
        // the repeated end-of-list reports asked for page 2 only once.
        list.setSelection(19);
        waitFor(() -> requestedEverythingPages().size() == 3);
        assertEquals(Arrays.asList("1", "2", "3"), requestedEverythingPages());
    }

    @Test
    public void afterAServerErrorTheEmptyViewShowsAndATapOnItLoadsAgain() throws Exception {
        // Stopping the server before launch makes the first fetch fail, which shows the empty view
        // and hides the list.
        server.stop();
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        View page = shownPage(activity);
        final View empty = page.findViewById(R.id.empty_view);
        final ListView list = (ListView) page.findViewById(R.id.listView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // The server starts again on the port of the app's api_endpoint, so the app's next request
        // reaches it. A tap on the empty view then retries the fetch.
        server = ShopServer.start(URI.create(app.getString(R.string.api_endpoint)).getPort());
        empty.performClick();
        waitFor(() -> list.getCount() == 16);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aFailureInTheNextTabLeavesThisTabsListShown() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        // This list fills with the four products of tab 1 before the server is stopped, so only
        // later fetches fail.
        View appEnabled = page(activity, AppEnabledFragment.class);
        final ListView list = (ListView) appEnabled.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 4);
        server.stop();

        // Showing the second tab starts the third, Best Sellers, whose request fails.
        activity.getActionBar().getTabAt(1).select();
        final View failed = page(activity, BestSellersFragment.class).findViewById(R.id.empty_view);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // Draining the main looper lets any pending failure handling run first. After that, the
        // App Enabled list must still be visible and its empty view hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, appEnabled.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void cartBadgeFollowsTheCartAndTheMenuOpensCartAndAccount() throws Exception {
        // Two cart ids are added before launch, so the badge built with the options menu reads 2.
        app.getCart().cartItemIds.addAll(Arrays.asList(7, 8));
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity activity = controller.get();
        View cart = shadowOf(activity).getOptionsMenu().findItem(R.id.cart_badge).getActionView();
        assertEquals("2", text(cart, R.id.badge_count));

        app.getCart().cartItemIds.add(9);
        // Pause and resume, with the looper drained, update the badge to three. The action view is
        // looked up again instead of reusing the old reference.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        cart = shadowOf(activity).getOptionsMenu().findItem(R.id.cart_badge).getActionView();
        assertEquals("3", text(cart, R.id.badge_count));

        // The badge's action view opens the cart, and the profile item opens the account screen.
        cart.performClick();
        assertEquals(ShoppingCartViewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.profile);
        assertEquals(AccountViewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Subscribe
    public void onDidFetchEverythingProductsEvent(DidFetchEverythingProductsEvent event) {
        // Counts only empty responses from the GiftCardFragment source. Events from other tabs and
        // pages that hold data are ignored.
        if (event.source.equals("GiftCardFragment") && event.response.data.isEmpty()) mEmptyGiftCardPages++;
    }

    /** The pages of the Everything tab that the app asked for, from the requests its REST adapter logs. */
    private static List<String> requestedEverythingPages() {
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Retrofit")) {
            // Captures the page parameter of a logged products GET. For a message holding '--->
            // HTTP GET ' and then '/api/v2/products?category=all&page=2', group 1 is '2'.
            Matcher page = Pattern.compile("---> HTTP GET .*/api/v2/products\\?.*\\bpage=(\\d+)").matcher(item.msg);
            // Requiring category=all keeps only the Everything tab's requests, in log order.
            if (item.msg.contains("category=all") && page.find()) pages.add(page.group(1));
        }
        return pages;
    }

    /** The view of the page the pager shows, whose fragment the pager marks as visible to the user. */
    private static View shownPage(MainMenuActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.isAdded()) return fragment.getView();
        }
        throw new AssertionError("no page shown");
    }

    private static View page(MainMenuActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of the given class, whether or not it is the shown page.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
