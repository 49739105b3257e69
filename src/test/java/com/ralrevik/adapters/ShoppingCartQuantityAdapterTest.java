/*
 * Checks the quantity choices offered for one cart item: from the start value up to, but not
 * including, the end value, with each row tagged with the item's id.
 */
package com.ralrevik.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartQuantityAdapterTest {

    @Test
    public void offersFromTheStartUpToButNotIncludingTheEndEachRowTaggedWithTheItem() {
        // Start 1 and end 26 give 26 − 1 = 25 rows. The item and id at each position equal the
        // quantity, so position 24 holds 25.
        ShoppingCartQuantityAdapter adapter = new ShoppingCartQuantityAdapter(RuntimeEnvironment.getApplication(), 42, 1, 26);
        assertEquals(25, adapter.getCount());
        assertEquals(Integer.valueOf(1), adapter.getItem(0));
        assertEquals(25L, adapter.getItemId(24));
        TextView row = (TextView) adapter.getView(24, null, null);
        assertEquals("25", row.getText().toString());
        assertEquals(42, ((ShoppingCartQuantityAdapter.ViewHolder) row.getTag()).cartItemId);

        // Equal start and end values produce no rows.
        assertEquals(0, new ShoppingCartQuantityAdapter(RuntimeEnvironment.getApplication(), 42, 5, 5).getCount());
    }
}
