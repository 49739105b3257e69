/*
 * Renders product detail rows from products parsed with Gson, using lower-case-with-underscores
 * field naming, and checks the visible results. The first test covers a product without sections,
 * whose rows are a price row and an inventor row. The second test reuses a section row for a later
 * section and checks that stale content is cleared.
 */
package com.ralrevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.ralrevik.R;
import com.ralrevik.api.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailAdapterTest {

    @Test
    public void withoutSectionsTheInventorFollowsThePriceAndOneReviewIsSingular() {
        // The discounted price equals the price and the sections list is empty, the two conditions
        // the assertions below depend on.
        Product product = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(
            "{category:'travel', price:{cents:2999, formatted:'$29.99'}, discounted_price:{cents:2999, formatted:'$29.99'},"
            + " review_count:1, average_rating:4, product_sections:[], community_earnings_minus_inventor_earnings:'$10.00',"
            + " inventor:{first_name:'Kit', last_name:'Morales', town:'Denver, CO', avatar_thumb:'/avatars/kit.png'}}", Product.class);
        ProductDetailAdapter adapter = new ProductDetailAdapter(RuntimeEnvironment.getApplication(), product);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // With no sections, only two rows exist: price at 0 and inventor at 1.
        assertEquals(2, adapter.getCount());

        View price = adapter.getView(0, null, parent);
        // A review count of 1 yields the singular "1 review".
        assertEquals("1 review", ((TextView) price.findViewById(R.id.review_count)).getText().toString());
        // An equal discounted price hides the discounted field and leaves the price without
        // strike-through.
        assertEquals(View.GONE, price.findViewById(R.id.discounted_price).getVisibility());
        assertEquals(0, ((TextView) price.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        View inventor = adapter.getView(1, null, parent);
        assertEquals("Kit Morales", ((TextView) inventor.findViewById(R.id.name)).getText().toString());
        // The town is shown in upper case.
        assertEquals("DENVER, CO", ((TextView) inventor.findViewById(R.id.location)).getText().toString());
        // For this product's avatar value, the avatar view is GONE.
        assertEquals(View.GONE, inventor.findViewById(R.id.avatar).getVisibility());
    }

    @Test
    public void aRecycledSectionRowWithoutAnImageDropsTheEarlierSectionsImage() {
        Product product = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(
            "{category:'travel', price:{cents:2999, formatted:'$29.99'}, inventor:{}, product_sections:[{title:'Design', body:'Slim.', images:{shop:'http://localhost:9/design.png'}},"
            + " {title:'Care', body:'Wipe clean.'}]}", Product.class);
        ProductDetailAdapter adapter = new ProductDetailAdapter(RuntimeEnvironment.getApplication(), product);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        // Position 1 is the first section, "Design", and it has an image.
        View row = adapter.getView(1, null, parent);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        image.setImageDrawable(new ColorDrawable(Color.RED)); // the first section's image, as if loaded
        // Passing the same row as convertView mimics list recycling. "Care" has no images, so the
        // adapter must clear the drawable rather than leave "Design"'s.
        adapter.getView(2, row, parent);
        assertEquals("Care", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertNull(image.getDrawable());
    }
}
