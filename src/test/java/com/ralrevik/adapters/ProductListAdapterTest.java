/*
 * Checks how the product list adapter shows prices and images, and how it resets a recycled row.
 * The lamp's discounted price differs from its price, which triggers the discount styling. The
 * mug's prices are equal, so reusing the lamp's row for the mug must undo that styling and swap
 * the picture back to the placeholder.
 */
package com.ralrevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProductListAdapterTest {

    @Test
    public void aDiscountShowsOnlyWhenItDiffersFromThePriceAndARecycledRowDropsItAndTheEarlierPicture() {
        // The lamp is discounted from 1999 to 1499 cents and has an image, while the mug has equal
        // prices and no image.
        ArrayList<Product> products = new ArrayList<>();
        products.add(product("{name:'Lamp', category:'home', price:{cents:1999, formatted:'$19.99'}, discounted_price:{cents:1499, formatted:'$14.99'},"
            + " best_image:{six40:'http://localhost:9/lamp.png'}}"));
        products.add(product("{name:'Mug', category:'home', price:{cents:999, formatted:'$9.99'}, discounted_price:{cents:999, formatted:'$9.99'}}"));
        ProductListAdapter adapter = new ProductListAdapter(RuntimeEnvironment.getApplication(), R.layout.products_list, products);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        ImageView image = (ImageView) row.findViewById(R.id.product_image);
        image.setImageDrawable(new ColorDrawable(Color.RED)); // the lamp's picture, as if loaded
        TextView price = (TextView) row.findViewById(R.id.price);
        // A differing discount strikes through the regular price, recolours it, and shows the
        // discounted field.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(row.getResources().getColor(R.color.discounted_price), price.getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.discounted_price).getVisibility());

        // The adapter returns the convertView it was given rather than inflating a new row.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("$9.99", price.getText().toString());
        // Each discount-related setting is undone: no strike-through, gray text and a hidden
        // discounted field.
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(row.getResources().getColor(R.color.gray), price.getCurrentTextColor());
        assertEquals(View.GONE, row.findViewById(R.id.discounted_price).getVisibility());
        // The mug has no image, so the recycled row shows the placeholder resource instead of the
        // lamp's drawable.
        assertEquals(R.drawable.product_image_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Uses the same underscore field naming as the other adapter tests, so fields like
     * discounted_price and best_image bind.
     */
    private static Product product(String json) {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, Product.class);
    }
}
