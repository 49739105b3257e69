package com.ralrevik.activities;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.widget.TextView;

import com.ralrevik.ShopTestCase;
import com.ralrevik.adapters.TabAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuActivityTest extends ShopTestCase {

    @Test
    public void launcherShowsNineTabsTitledByTheTabAdapter() throws Exception {
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        ActionBar actionBar = activity.getActionBar();
        TabAdapter titles = new TabAdapter(activity.getFragmentManager(), activity);

        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals(9, actionBar.getTabCount());
        for (int i = 0; i < 9; i++) {
            TextView title = (TextView) actionBar.getTabAt(i).getCustomView();
            assertEquals(titles.getPageTitle(i), title.getText().toString());
        }
    }
}
