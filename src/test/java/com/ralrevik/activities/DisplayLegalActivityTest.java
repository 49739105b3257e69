/*
 * Opens the legal screen through Robolectric and checks that its text view shows the attribution
 * asset word for word.
 */
package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Scanner;

public class DisplayLegalActivityTest extends ShopTestCase {

    @Test
    public void showsTheAttributionsFromTheAssets() throws Exception {
        DisplayLegalActivity activity = Robolectric.buildActivity(DisplayLegalActivity.class, new Intent(app, DisplayLegalActivity.class)).setup().get();

        // The \\A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token.
        String attribution = new Scanner(app.getAssets().open("attribution.txt"), "UTF-8").useDelimiter("\\A").next();
        assertEquals(attribution, ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }
}
