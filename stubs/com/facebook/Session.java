/*
 * Stand-in for the Facebook SDK's session; Facebook sign-in is a service and is not rebuilt.
 * Opening a session signs in at once, as if the user approved, with a token made up here.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class Session {
    private static final String KEY_STATE = "com.facebook.Session.state";
    private static final String KEY_TOKEN = "com.facebook.Session.token";
    private static final String KEY_EXPIRATION = "com.facebook.Session.expiration";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static Session sActiveSession;
    private final ArrayList<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private Date mExpirationDate;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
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

    /** Makes a new session the active one and, when login may be shown, opens it. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI) {
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        }
        return session;
    }

    /** Saves the session's state and token into an activity's saved state. */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(KEY_STATE, session.mState.name());
            bundle.putString(KEY_TOKEN, session.mAccessToken);
            if (session.mExpirationDate != null) {
                bundle.putLong(KEY_EXPIRATION, session.mExpirationDate.getTime());
            }
        }
    }

    /** The session that saveSession put into the bundle, or null; no token cache is used here. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy,
            StatusCallback callback, Bundle bundle) {
        if (bundle.getString(KEY_STATE) == null) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(bundle.getString(KEY_STATE));
        session.mAccessToken = bundle.getString(KEY_TOKEN);
        if (bundle.containsKey(KEY_EXPIRATION)) {
            session.mExpirationDate = new Date(bundle.getLong(KEY_EXPIRATION));
        }
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        if (openRequest.mCallback != null) {
            addCallback(openRequest.mCallback);
        }
        // The SDK opens a session only after its login flow completes. This stub opens at once
        // with a random 32-hex-digit token that expires 5,184,000,000 ms (60 days) later.
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        mExpirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        setState(SessionState.OPENED);
    }

    /** Login finishes at once here, so no login activity's result is waited for. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The SDK hands the login activity's result to the session and can return true; this stub
        // always returns false.
        return false;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mExpirationDate = null;
        if (!isClosed()) {
            setState(SessionState.CLOSED);
        }
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
