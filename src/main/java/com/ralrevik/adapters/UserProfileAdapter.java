/*
 * Feeds a fixed ten-row profile list to a list widget, where positions 0, 4 and 6 are section
 * headers that cannot be clicked and the other seven are label/value rows. getItemViewType is the
 * one place that classifies a position, and both isEnabled and getView route on it, so a change to
 * the header set starts there. getView inflates a view or reuses one of the same type, keeps its
 * child views in a holder stored as the view's tag, and then fills in text by position. That text
 * comes from string resources, the user given to setUser and the version name read in the
 * constructor.
 */
package com.ralrevik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.api.model.Inventor;
import com.ralrevik.util.FontUtil;

public class UserProfileAdapter extends BaseAdapter {

    /**
     * Holds the three child views of a row layout so that a recycled row skips findViewById; it is
     * stored as the row view's tag.
     */
    private static class RowViewHolder {
        public TextView leftLabel;
        public TextView rightLabel;
        public ImageView rightArrow;
    }

    /**
     * Header counterpart of RowViewHolder, holding the single title view.
     */
    private static class HeaderViewHolder {
        public TextView label;
    }

    /**
     * Type ids returned by getItemViewType must lie in the range 0 to getViewTypeCount() - 1, so 0
     * and 1 fit the count of 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    /**
     * Static, so every adapter instance shares it and each constructor call writes the same
     * resource value into it again.
     */
    private static String mAppVersion;

    private LayoutInflater mInflater;
    /**
     * Set through setUser; position 1 reads its name and email, and position 2 reads its balance.
     */
    private Inventor mUser;
    private Typeface mLabelTypeFace;
    private Typeface mValueTypeFace;
    private Typeface mSectionLabelTypeFace;

    /**
     * The version string and the three fonts are looked up once here, so getView does no resource
     * or font lookup for each row.
     */
    public UserProfileAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        mAppVersion = context.getResources().getString(R.string.version_name);
        mLabelTypeFace = FontUtil.getInstance(context).getBoldFont();
        mValueTypeFace = FontUtil.getInstance(context).getLightFont();
        mSectionLabelTypeFace = FontUtil.getInstance(context).getBookFont();
    }

    /**
     * Only stores the reference and does not notify observers, so rows already on screen keep
     * their old text until the list binds them again.
     */
    public void setUser(Inventor user) {
        this.mUser = user;
    }

    /**
     * The row count is fixed at ten, positions 0 through 9, which matches the position cases in
     * getView.
     */
    public int getCount() {
        return 10;
    }

    /**
     * There are no backing data objects, because rows are built from their position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types give the list separate recycling pools, so the convertView passed to getView
     * always has the same type as its position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 5 fails all three tests and becomes a row.
        if (position == 0 || position == 4 || position == 6) {
            return TYPE_HEADER;
        }
        else {
            return TYPE_ROW;
        }
    }

    /**
     * Returning false makes the list ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled so they cannot be clicked or selected; every row is enabled.
        if (getItemViewType(position) == TYPE_HEADER) {
            return false;
        }
        else {
            return true;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder rowHolder = null;
        HeaderViewHolder headerHolder = null;

        // These two blocks only obtain a view and its holder; since recycling is per type, a
        // reused convertView carries the holder class that matches its type.
        if (getItemViewType(position) == TYPE_HEADER) {
            if (convertView == null) {
                // The view is inflated without a parent, so the root's layout_ attributes are not
                // resolved against the list.
                convertView = (TextView) mInflater.inflate(R.layout.user_profile_list_header, null);
                headerHolder = new HeaderViewHolder();
                headerHolder.label = (TextView) convertView.findViewById(R.id.list_header_title);
                convertView.setTag(headerHolder);
            }
            else {
                headerHolder = (HeaderViewHolder) convertView.getTag();
            }
        }
        if (getItemViewType(position) == TYPE_ROW) {
            if (convertView == null) {
                convertView = (LinearLayout) mInflater.inflate(R.layout.user_profile_list_item, null);
                rowHolder = new RowViewHolder();
                rowHolder.leftLabel = (TextView) convertView.findViewById(R.id.left_label);
                rowHolder.rightLabel = (TextView) convertView.findViewById(R.id.right_label);
                rowHolder.rightArrow = (ImageView) convertView.findViewById(R.id.right_arrow);
                convertView.setTag(rowHolder);
            }
            else {
                rowHolder = (RowViewHolder) convertView.getTag();
            }
        }

        final Context context = convertView.getContext();

        if (getItemViewType(position) == TYPE_HEADER) {
            // Exactly one of these tests matches, since only positions 0, 4 and 6 reach this
            // block.
            if (position == 0) {
                headerHolder.label.setText(context.getString(R.string.account));
            }
            if (position == 4) {
                headerHolder.label.setText(context.getString(R.string.orders));
            }
            if (position == 6) {
                headerHolder.label.setText(context.getString(R.string.general));
            }
            headerHolder.label.setTypeface(mSectionLabelTypeFace);
        }
        // Every row case sets the arrow's visibility, because a recycled row can arrive from a
        // position with the opposite setting.
        if (getItemViewType(position) == TYPE_ROW) {
            if (position == 1) {
                // The name goes on the left and the email on the right, the arrow is hidden and
                // the value label gets 60 px of right padding.
                rowHolder.leftLabel.setText(mUser.name);
                rowHolder.rightLabel.setText(mUser.email);
                rowHolder.rightArrow.setVisibility(View.GONE);
                rowHolder.rightLabel.setPadding(0, 0, 60, 0);
            }
            if (position == 2) {
                rowHolder.leftLabel.setText(context.getString(R.string.balance));
                // With no user or no balance the value is cleared, so a recycled row does not keep
                // text from its previous position.
                if (mUser != null && mUser.balance != null) {
                    rowHolder.rightLabel.setText(mUser.balance.available);
                } else {
                    rowHolder.rightLabel.setText("");
                }
                rowHolder.rightArrow.setVisibility(View.GONE);
                rowHolder.rightLabel.setPadding(0, 0, 60, 0);
            }
            if (position == 3) {
                // Rows 3, 5, 7 and 8 follow the same pattern: a label, an empty but visible value
                // and a visible arrow.
                rowHolder.leftLabel.setText(context.getString(R.string.submit_an_invention));
                rowHolder.rightLabel.setText("");
                rowHolder.rightLabel.setVisibility(View.VISIBLE);
                rowHolder.rightArrow.setVisibility(View.VISIBLE);
            }
            if (position == 5) {
                rowHolder.leftLabel.setText(context.getString(R.string.history));
                rowHolder.rightLabel.setText("");
                rowHolder.rightLabel.setVisibility(View.VISIBLE);
                rowHolder.rightArrow.setVisibility(View.VISIBLE);
            }
            if (position == 7) {
                rowHolder.leftLabel.setText(context.getString(R.string.t_and_cs));
                rowHolder.rightLabel.setText("");
                rowHolder.rightLabel.setVisibility(View.VISIBLE);
                rowHolder.rightArrow.setVisibility(View.VISIBLE);
            }
            if (position == 8) {
                rowHolder.leftLabel.setText(context.getString(R.string.legal));
                rowHolder.rightLabel.setText("");
                rowHolder.rightLabel.setVisibility(View.VISIBLE);
                rowHolder.rightArrow.setVisibility(View.VISIBLE);
            }
            if (position == 9) {
                rowHolder.leftLabel.setText(context.getString(R.string.app_version));
                // Shows the version name that was read in the constructor.
                rowHolder.rightLabel.setText(mAppVersion);
                rowHolder.rightLabel.setVisibility(View.VISIBLE);
                rowHolder.rightArrow.setVisibility(View.GONE);
                rowHolder.rightLabel.setPadding(0, 0, 60, 0);
            }
            // Fonts are applied on every bind, to new rows and reused rows alike.
            rowHolder.leftLabel.setTypeface(mLabelTypeFace);
            rowHolder.rightLabel.setTypeface(mValueTypeFace);
        }

        return convertView;
    }
}
