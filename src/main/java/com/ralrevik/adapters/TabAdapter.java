package com.ralrevik.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.ralrevik.R;
import com.ralrevik.fragments.AppEnabledFragment;
import com.ralrevik.fragments.BaseProductListFragment;
import com.ralrevik.fragments.BestSellersFragment;
import com.ralrevik.fragments.ElectronicsFragment;
import com.ralrevik.fragments.EverythingFragment;
import com.ralrevik.fragments.GiftCardFragment;
import com.ralrevik.fragments.HealthFragment;
import com.ralrevik.fragments.HomeFragment;
import com.ralrevik.fragments.KitchenFragment;
import com.ralrevik.fragments.TravelFragment;

import java.util.List;

/**
 * Main view adapter for handling tab and selector behavior.
 * This class will populate and update our tabs full of
 * lists items and content.
 */
public class TabAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragments;

    /**
     * Constructor
     *
     * @param fm
     * @param context
     */
    public TabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Returns the page title based on the tab position.
     *
     * @param position
     * @return the page title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String tabTitle = null;
        // Positions must match the order in getItem and the count of 9. Any other position returns
        // null.
        switch (position) {
            case 0:
                tabTitle = context.getString(R.string.tab_everything);
                break;
            case 1:
                tabTitle = context.getString(R.string.tab_app_enabled);
                break;
            case 2:
                tabTitle = context.getString(R.string.tab_best_sellers);
                break;
            case 3:
                tabTitle = context.getString(R.string.tab_electronics);
                break;
            case 4:
                tabTitle = context.getString(R.string.tab_gift_cards);
                break;
            case 5:
                tabTitle = context.getString(R.string.tab_health);
                break;
            case 6:
                tabTitle = context.getString(R.string.tab_home);
                break;
            case 7:
                tabTitle = context.getString(R.string.tab_kitchen);
                break;
            case 8:
                tabTitle = context.getString(R.string.tab_travel);
                break;
        }
        return tabTitle;
    }

    /**
     * Gets the appropriate tab for the current position.
     *
     * @param position
     * @return the fragment for the given tab
     */
    @Override
    public Fragment getItem(int position) {
        BaseProductListFragment fragment = null;
        // Creates a new fragment on each call. FragmentPagerAdapter calls this only when no
        // fragment is already attached for that position and reuses the existing one otherwise.
        // Positions outside 0 to 8 return null.
        switch (position) {
            case 0:
                fragment = new EverythingFragment();
                break;
            case 1:
                fragment = new AppEnabledFragment();
                break;
            case 2:
                fragment = new BestSellersFragment();
                break;
            case 3:
                fragment = new ElectronicsFragment();
                break;
            case 4:
                fragment = new GiftCardFragment();
                break;
            case 5:
                fragment = new HealthFragment();
                break;
            case 6:
                fragment = new HomeFragment();
                break;
            case 7:
                fragment = new KitchenFragment();
                break;
            case 8:
                fragment = new TravelFragment();
                break;
        }

        return fragment;
    }

    /**
     * This is an Android method that we use
     * to handle the number of tabs that will be drawn
     * to the screen.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        // Must equal the number of cases in both switches. A larger value would request null pages
        // and titles.
        return 9;
    }
}
