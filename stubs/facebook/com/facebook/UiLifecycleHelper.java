/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper: Facebook sign-in can't be reached here. The
 * stand-in Session answers its callbacks at once, so there is no login screen to follow.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
