/*
 * Shows the main product screens as action-bar tabs backed by a ViewPager, and keeps a cart badge
 * in the options menu. TabAdapter supplies both the pages and the tab titles. Two listeners keep
 * the tabs and the pager in step: a swipe selects the matching tab, and a tab tap moves the pager.
 * The badge shows how many entries the application's cart holds in cartItemIds. onResume
 * invalidates the menu so onPrepareOptionsMenu writes the count again after the cart has changed
 * on another screen.
 */
package com.ralrevik.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.adapters.TabAdapter;
import com.ralrevik.util.FontUtil;

/**
 * Main menu showing the product tabs in the action bar, backed by a ViewPager.
 */
public class MainMenuActivity extends BaseFragmentActivity {

    // For logging
    private static final String TAG = "TabHostActivity";

    private ViewPager pager;
    private TabAdapter pageAdapter;
    private QuirkyApplication mApplication;

    private static final int MENU_ACCOUNT = Menu.FIRST;

    private static final int MENU_VIEW_CART = 2;

    private final String BEST_SELLER_TAB = "bestSellers";
    private final String EVERYTHING_TAB = "everything";
    private final String APP_ENABLED_TAB = "appEnabled";
    private final String COLLECTIONS_TAB = "collections";

    // Whether user is signed in
    private boolean mIsUserSignedIn;

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the view from main_tab_host.xml
        setContentView(R.layout.main_tab_host);
        // Kept so the menu callbacks can read the shared cart without casting again each time.
        mApplication = (QuirkyApplication) getApplication();

        // Set up the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(false);

        pageAdapter = new TabAdapter(this.getFragmentManager(), this);
        pager = (ViewPager) findViewById(R.id.tabs);
        pager.setAdapter(pageAdapter);

        // Swiping changes the page, and this listener moves the tab highlight to match; selecting
        // the tab then calls onTabSelected, which sets the pager to the position it already shows.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Tab position equals page index because the loop below adds exactly one tab per
                // adapter page, in page order.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // Each tab gets a custom TextView holding the adapter's page title in the demi font;
        // inflating with a null parent means no layout params come from a container.
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            TextView tabTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_title, null).findViewById(
                    R.id.tab_title);
            tabTitle.setText(pageAdapter.getPageTitle(i));
            tabTitle.setTypeface(FontUtil.getInstance(this).getDemiFont());
            actionBar.addTab(actionBar.newTab().setCustomView(tabTitle).setTabListener(tabListener));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);

        // The badge is a custom action view, and clicks on such a view do not reach
        // onOptionsItemSelected, so it gets its own click listener.
        final View menu_cart = menu.findItem(R.id.cart_badge).getActionView();
        final TextView notifCount = (TextView) menu_cart.findViewById(R.id.badge_count);

        // The count is the size of cartItemIds, so every id in that collection adds one to the
        // badge.
        int cartCount = mApplication.getCart().cartItemIds.size();
        notifCount.setText(String.valueOf(cartCount));

        menu_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchViewShoppingCartActivity();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, including after invalidateOptionsMenu in onResume,
        // so the badge follows cart changes made elsewhere; returning true keeps the menu shown.
        final TextView notifCount = (TextView) menu.findItem(R.id.cart_badge).getActionView()
                .findViewById(R.id.badge_count);

        int cartCount = mApplication.getCart().cartItemIds.size();
        notifCount.setText(String.valueOf(cartCount));

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again so the badge shows the current count when the
        // screen comes back into view.
        invalidateOptionsMenu();
        mIsUserSignedIn = ((QuirkyApplication) getApplicationContext()).isUserSignedIn();
    }

    /**
     * Inflates R.layout.tab, puts text into its title view, sets that view as the spec's indicator
     * and returns the spec so calls can be chained.
     */
    private TabHost.TabSpec setIndicator(TabHost.TabSpec spec, int resid, String text) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(text);
        return spec.setIndicator(v);
    }
}
