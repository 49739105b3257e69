/*
 * Maps a category key to a color, resolving it through the application context of the Context kept
 * from construction; six known keys each get their own category color and any other key falls back
 * to red.
 */
package com.ralrevik.ui;

import android.content.Context;

import com.ralrevik.R;

public class CategoryColor {
    private Context mContext;
    
    public CategoryColor(Context ctx) {
        mContext = ctx;
    }
    
    /**
     * Matching is exact and case-sensitive, so "Home" gets the red fallback, and a null name
     * throws NullPointerException at the first equals call.
     */
    public int colorForCategoryName(String cat) {
        if (cat.equals("electronics"))
            return mContext.getApplicationContext().getResources().getColor(R.color.category_electronics_and_power);
        else if (cat.equals("all"))
            return mContext.getApplicationContext().getResources().getColor(R.color.category_all);
        else if (cat.equals("health"))
            return mContext.getApplicationContext().getResources().getColor(R.color.category_health_and_fitness);
        else if (cat.equals("home"))
            return mContext.getApplicationContext().getResources().getColor(R.color.category_home_and_garden);
        else if (cat.equals("kitchen"))
            return mContext.getApplicationContext().getResources().getColor(R.color.category_kitchen);
        else if (cat.equals("travel"))
            return mContext.getApplicationContext().getResources().getColor(R.color.category_travel_and_adventure);
        else
            return mContext.getApplicationContext().getResources().getColor(R.color.red);
    }
}
