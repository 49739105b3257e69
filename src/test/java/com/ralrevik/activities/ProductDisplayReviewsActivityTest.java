/*
 * Drives the product reviews screen under Robolectric against the stub shop server held by
 * ShopTestCase. It checks the first page's rows, paging as the list's selection reaches its end,
 * the stop after an empty page, a retry after a failed page, a failed first load, and a launch
 * with no product. Each test reaches the reviews screen through pricedProduct, which opens a
 * product and taps its price row before openStarted launches the reviews activity. The paging test
 * briefly subscribes this test to the bus so it can count fetched pages.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.ProductReview;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchProductReviewsEvent;
import com.ralrevik.stubs.ShopServer;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

public class ProductDisplayReviewsActivityTest extends ShopTestCase {
    /**
     * Counts DidFetchProductReviewsEvent posts received while this test is registered on the bus.
     * Only the paging test registers, so waitFor can use the count as a signal that a page request
     * has finished, even when that page added no rows.
     */
    private int mFetchedPages;

    @Subscribe
    public void onDidFetchProductReviewsEvent(DidFetchProductReviewsEvent event) {
        mFetchedPages++;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pagesThroughTheReviewsAsTheListNearsItsEndUntilAnEmptyPage() throws Exception {
        ProductDisplayReviewsActivity activity = openStarted(pricedProduct(1), ProductDisplayReviewsActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The first page yields 16 rows, and the checks below depend on that size. Row 15 is the
        // last one, so selecting it asks for the next page.
        waitFor(() -> list.getCount() == 16);
        assertEquals("Wi-Fi Smart Plug Reviews", activity.getTitle());
        View first = list.getChildAt(0);
        assertEquals("Set up in two minutes", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Paired on the first try.", ((TextView) first.findViewById(R.id.body)).getText().toString());
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.rating)).getRating(), 0.01f);
        // Only the prefix is checked, so the rest of the author line is free to vary.
        assertTrue(((TextView) first.findViewById(R.id.author)).getText().toString().startsWith("Dana R. about "));

        // Registration happens after the first page has loaded, so only later fetches are counted.
        // In this run, page two adds 2 rows (16 to 18) and page three comes back empty, which
        // makes the count 2.
        BusProvider.getInstance().register(this);
        list.setSelection(15);
        waitFor(() -> list.getCount() == 18);
        // The loading_more toast shows each time a further page is requested. The toast count
        // taken below relies on this.
        assertEquals(activity.getString(R.string.loading_more), ShadowToast.getTextOfLatestToast());
        assertEquals("Still going", ((ProductReview) list.getItemAtPosition(17)).title);
        // Row 17 is now the last row, so selecting it requests page three. That page is empty and
        // leaves the list at 18.
        list.setSelection(17);
        waitFor(() -> mFetchedPages == 2);
        // After an empty page, scrolling away and back to the end must show no new toast and add
        // no rows. That means paging has stopped for good.
        int toasts = ShadowToast.shownToastCount();
        list.setSelection(14);
        // Idling the main looper runs any pending scroll callbacks, so a request they would start
        // has already started before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(17);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(18, list.getCount());
        // Unregistering keeps later fetch events from reaching this test object.
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void aFailedLoadSaysSo() throws Exception {
        ProductDetailActivity product = pricedProduct(1);
        // The server is stopped before the reviews screen opens, so the very first page request
        // fails.
        server.stop();
        ProductDisplayReviewsActivity activity = openStarted(product, ProductDisplayReviewsActivity.class);
        waitFor(() -> activity.getString(R.string.fail_get_product_reviews).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed on failure, not just covered by the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aLaterPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        ProductDisplayReviewsActivity activity = openStarted(pricedProduct(1), ProductDisplayReviewsActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 16);
        // The server stops only after page one has loaded, so it is the request for page two that
        // fails.
        server.stop();
        list.setSelection(15);
        waitFor(() -> activity.getString(R.string.fail_get_product_reviews).equals(ShadowToast.getTextOfLatestToast()));

        // A new stub is started on the port taken from the api_endpoint string, so the app's
        // unchanged base address reaches it again.
        server = ShopServer.start(URI.create(activity.getString(R.string.api_endpoint)).getPort());
        // The selection leaves the last row and then returns to it, so reaching the end fires
        // again and the failed page is asked for a second time.
        list.setSelection(14);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(15);
        waitFor(() -> list.getCount() == 18);
        assertEquals("Still going", ((ProductReview) list.getItemAtPosition(17)).title);
    }

    @Test
    public void withoutAProductItSaysSoAndCloses() throws Exception {
        // setupActivity passes no product extra. The screen toasts no_product_to_display and
        // finishes itself during setup.
        ProductDisplayReviewsActivity activity = Robolectric.setupActivity(ProductDisplayReviewsActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_product_to_display), ShadowToast.getTextOfLatestToast());
    }

    /** The product at this row of the launcher's first tab, once loaded, with its price row tapped. */
    private ProductDetailActivity pricedProduct(int position) throws Exception {
        ProductDetailActivity product = openProduct(position);
        final ListView rows = (ListView) product.findViewById(R.id.product_detail_list_view);
        // The adapter stays null until the product has loaded. A count above one is needed so that
        // position 1, the price row, exists before it is clicked.
        waitFor(() -> rows.getAdapter() != null && rows.getCount() > 1);
        shadowOf(rows).performItemClick(1);
        return product;
    }
}
