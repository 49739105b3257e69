/*
 * Pressing close on the order-completed screen must start the main menu with CLEAR_TOP and
 * CLEAR_TASK and finish this screen. That removes the checkout screens beneath it.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShoppingCartOrderCompletedActivityTest extends ShopTestCase {

    @Test
    public void closeGoesBackToTheMainMenuClearingTheCheckoutScreens() {
        ShoppingCartOrderCompletedActivity activity = Robolectric.buildActivity(ShoppingCartOrderCompletedActivity.class).setup().get();

        activity.findViewById(R.id.close_button).performClick();

        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The flags are compared for exact equality, so any other flag added to the intent would
        // fail this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
        assertTrue(activity.isFinishing());
    }
}
