/*
 * Checks that a recycled review row shows the placeholder avatar when the reviewer's avatar is the
 * server's no-avatar path, and that the author line joins the name with the authored-ago text.
 */
package com.ralrevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrevik.R;
import com.ralrevik.api.model.ProductReview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProductReviewsListAdapterTest {

    @Test
    public void aReviewerWithTheServersNoAvatarPathGetsThePlaceholderAndTheAuthorLineSaysWhen() {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        ArrayList<ProductReview> reviews = new ArrayList<>();
        // Bo has a full avatar URL, while Ann's avatar is the server's no-avatar placeholder path.
        reviews.add(gson.fromJson("{title:'Good', user:{name:'Bo', avatar_thumb:'http://127.0.0.1:1/bo.png'}}", ProductReview.class));
        reviews.add(gson.fromJson("{title:'Fine', authored_ago:'2 days ago',"
            + " user:{name:'Ann', avatar_thumb:'/images/placeholders/no-avatar-thumb.png'}}", ProductReview.class));
        ProductReviewsListAdapter adapter = new ProductReviewsListAdapter(RuntimeEnvironment.getApplication(), R.layout.product_reviews, reviews);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        // Ann's row reuses Bo's row as convertView, so the check also shows that the placeholder
        // replaces whatever Bo's row set.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
        assertEquals(R.drawable.icon_avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The author line is the name, then "about", then the authored_ago text.
        assertEquals("Ann about 2 days ago", ((TextView) row.findViewById(R.id.author)).getText().toString());
    }
}
