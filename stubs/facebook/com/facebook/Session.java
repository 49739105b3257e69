/*
 * Stand-in for the Facebook SDK's Session: Facebook's login servers and app can't be reached here.
 * Opening a session stands for the user approving: it opens with an access token it makes and
 * tells the callback. Closing clears the token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.UUID;

public class Session {
    private static final String APPLICATION_ID = "stand-in-facebook-app";
    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Fragment fragment) {
        }

        /**
         * Permissions are ignored here; in the SDK, the login request asks the user for them.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * allowLoginUI is ignored: this stub always opens a session, while the SDK, with no cached
     * token and allowLoginUI false, returns null.
     */
    public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI,
                                            StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(request.mCallback);
    }

    private void open(StatusCallback callback) {
        mAccessToken = "fb-" + UUID.randomUUID();
        mState = SessionState.OPENED;
        if (callback != null) {
            callback.call(this, mState, null);
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mState = SessionState.CLOSED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getApplicationId() {
        return APPLICATION_ID;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    @Override
    public String toString() {
        return "Session: state=" + mState;
    }
}
