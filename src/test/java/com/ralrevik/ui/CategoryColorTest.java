/*
 * Checks that CategoryColor maps each category name to its colour resource, and that any unknown
 * name falls back to red.
 */
package com.ralrevik.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralrevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryColorTest {

    @Test
    public void eachCategoryTheTabsSendHasItsColourAndAnyOtherNameIsRed() {
        Context context = RuntimeEnvironment.getApplication();
        CategoryColor colors = new CategoryColor(context);
        // Matching is case-sensitive: "Kitchen" falls back to red just like "wildcard", while
        // "kitchen" gets the kitchen colour.
        String[] names = {"all", "electronics", "health", "home", "kitchen", "travel", "wildcard", "Kitchen"};
        int[] ids = {R.color.category_all, R.color.category_electronics_and_power, R.color.category_health_and_fitness,
            R.color.category_home_and_garden, R.color.category_kitchen, R.color.category_travel_and_adventure, R.color.red, R.color.red};
        for (int i = 0; i < names.length; i++) {
            // The category name is the assertion message, so a failure names the category whose
            // colour was wrong.
            assertEquals(names[i], context.getResources().getColor(ids[i]), colors.colorForCategoryName(names[i]));
        }
    }
}
