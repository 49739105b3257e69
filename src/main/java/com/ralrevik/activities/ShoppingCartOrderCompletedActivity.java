/*
 * Shows the closing screen of checkout once an order is placed. It sets the action bar title,
 * hides the action bar's home and up controls, and gives the success label and close button the
 * book font. Closing returns to the main menu and ends this screen.
 */
package com.ralrevik.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.util.FontUtil;

public class ShoppingCartOrderCompletedActivity extends BaseActivity {

    private static final String TAG = "ShoppingCartOrderCompletedActivity";
    private TextView    mSuccessLabel;
    private Button      mCloseButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_completed);
        actionBar.setTitle("Order Completed");
        // The home and up controls are switched off so the action bar offers no way back into the
        // finished checkout.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        mSuccessLabel = (TextView) findViewById(R.id.order_success_label);
        final Typeface typeface = FontUtil.getInstance(this).getBookFont();
        mSuccessLabel.setTypeface(typeface);
        mCloseButton = (Button) findViewById(R.id.close_button);
        mCloseButton.setTypeface(typeface);
    }

    public void didClickClose(View v) {
        final Intent intent = new Intent(this, MainMenuActivity.class);
        // CLEAR_TOP finishes any activities sitting above an existing main menu instance, so Back
        // from the menu cannot lead into the checkout screens again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // This screen is finished as well, so it does not stay in the back stack behind the menu.
        finish();
    }

}
