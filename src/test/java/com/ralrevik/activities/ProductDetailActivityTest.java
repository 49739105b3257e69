/*
 * Tests the product detail screen against the shop server. The fetched product fills a five-row
 * list: images, price and rating, reviews and inventor. Style and quantity pickers update the buy
 * bar, and add to cart posts the chosen SKU and quantity. Failures or a missing product end in a
 * toast with the loading dialog dismissed. The helpers choose from the latest picker dialog and
 * build rows straight from the list adapter.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrevik.R;
import com.ralrevik.ShopTestCase;
import com.ralrevik.api.model.Product;
import com.ralrevik.views.RoundedImageView;
import com.viewpagerindicator.CirclePageIndicator;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailActivityTest extends ShopTestCase {

    @Test
    public void showsTheFetchedProductAndItsPriceRowOpensTheReviews() throws Exception {
        ProductDetailActivity activity = openProduct(0);
        final ListView list = (ListView) activity.findViewById(R.id.product_detail_list_view);
        // Rows arrive after the fetch: header, price, two review rows and the inventor. By then
        // the loading dialog has been dismissed.
        waitFor(() -> list.getCount() == 5);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Pocket Power Bank", activity.getActionBar().getTitle());

        View header = row(list, 0);
        ViewPager pager = (ViewPager) header.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        ((CirclePageIndicator) header.findViewById(R.id.indicator)).setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());

        View price = row(list, 1);
        assertEquals("$34.99", text(price, R.id.price));
        // With a discount, the list price is struck through and the discounted price is shown
        // beside it.
        assertTrue((((TextView) price.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$27.99", text(price, R.id.discounted_price));
        assertEquals("3 reviews", text(price, R.id.review_count));
        assertEquals(4.3f, ((RatingBar) price.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals("Small but mighty", text(row(list, 2), R.id.title));
        assertEquals("Two at once", text(row(list, 3), R.id.title));
        View inventor = row(list, 4);
        assertEquals("Mara Lindqvist", text(inventor, R.id.name));
        assertEquals("PORTLAND, OR", text(inventor, R.id.location));
        // Earnings are shown with a currency sign and a thousands separator.
        assertEquals("$4,812.50", text(inventor, R.id.community_earnings));
        assertEquals(View.VISIBLE, ((RoundedImageView) inventor.findViewById(R.id.avatar)).getVisibility());

        // A tap on the price row opens the reviews screen, titled with the product name.
        shadowOf(list).performItemClick(1);
        assertEquals("Pocket Power Bank Reviews", openStarted(activity, ProductDisplayReviewsActivity.class).getTitle());
    }

    @Test
    public void styleAndQuantityDialogsSetTheBuyBarAndAddToCartPostsThemAndOpensTheCart() throws Exception {
        final ProductDetailActivity activity = openProduct(0);
        TextView style = (TextView) activity.findViewById(R.id.color);
        TextView quantity = (TextView) activity.findViewById(R.id.quantity);
        // The buy bar fills only after the product loads, showing Graphite and quantity 1.
        waitFor(() -> "Graphite".equals(style.getText().toString()));
        assertEquals("1", quantity.getText().toString());

        activity.findViewById(R.id.color_container).performClick();
        // Position 1 of the style list is Coral. Position 2 of the quantity list gives 3, so the
        // quantity is the position plus one.
        choose(R.id.product_sku_list_view, 1);
        assertEquals("Coral", style.getText().toString());
        activity.findViewById(R.id.quantity_container).performClick();
        choose(R.id.product_quantity_list_view, 2);
        assertEquals("3", quantity.getText().toString());

        activity.findViewById(R.id.add_to_cart).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartViewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server's cart now holds SKU 1012 with quantity 3, the style and amount picked above.
        JsonObject item = send("GET", "/api/v2/cart_items", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1012, item.get("sku_id").getAsInt());
        assertEquals(3, item.get("quantity").getAsInt());
    }

    @Test
    public void aProductWithoutSkusIsSoldOut() throws Exception {
        // Product 10 has no SKUs, so the button reads Sold Out and is disabled. Taps on the style
        // and quantity containers leave no dialog showing.
        ProductDetailActivity activity = openProduct(10);
        final Button addToCart = (Button) activity.findViewById(R.id.add_to_cart);
        waitFor(() -> "Sold Out".equals(addToCart.getText().toString()));
        assertFalse(addToCart.isEnabled());
        activity.findViewById(R.id.color_container).performClick();
        activity.findViewById(R.id.quantity_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedAddToCartSaysSoAndStaysOnTheProduct() throws Exception {
        ProductDetailActivity activity = openProduct(0);
        final Button addToCart = (Button) activity.findViewById(R.id.add_to_cart);
        // The button is enabled once the product has loaded, so the server is stopped only for the
        // cart request.
        waitFor(addToCart::isEnabled);
        server.stop();
        addToCart.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.fail_add_to_cart), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedFetchStopsTheLoadingSpinner() throws Exception {
        // The product is fetched while the server is up, then passed in the product extra, so the
        // screen's own fetch fails.
        Product product = fromJson(send("GET", "/api/v2/products/101", null).get("data"), Product.class);
        server.stop();
        Robolectric.buildActivity(ProductDetailActivity.class, new Intent(app, ProductDetailActivity.class).putExtra("product", product)).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAProductItSaysSoAndCloses() {
        // Started with no product extra, the screen finishes at once with a toast.
        ProductDetailActivity activity = Robolectric.setupActivity(ProductDetailActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("No product to display!", ShadowToast.getTextOfLatestToast());
    }

    private static void choose(int listId, int position) {
        // Idling first lets the dialog show. After the item click, idling again runs its handler,
        // which must dismiss the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf((ListView) dialog.findViewById(listId)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static View row(ListView list, int position) {
        // No recycled view is passed, so rows that are off screen can also be built and checked.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
