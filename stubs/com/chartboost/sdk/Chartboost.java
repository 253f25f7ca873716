/*
 * Stand-in for the Chartboost SDK; Chartboost is an ad service and is not rebuilt. It keeps a
 * cache of interstitials per location and one of More-Apps, and tells its delegate what happens.
 * A cached ad that is shown is reported shown, dismissed and closed, as nobody is there to click
 * it; one that is not cached fails to load, as there is no ad server.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String DEFAULT_LOCATION = "Default";
    private static Chartboost sShared;
    private final HashSet<String> mCachedInterstitials = new HashSet<String>();
    private boolean mCachedMoreApps;
    private ChartboostDelegate mDelegate;

    public static synchronized Chartboost sharedChartboost() {
        if (sShared == null) {
            sShared = new Chartboost();
        }
        return sShared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        mDelegate = delegate;
        Log.i(TAG, "onCreate(" + appId + ")");
    }

    public void startSession() {
        Log.i(TAG, "startSession()");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart()");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop()");
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (mDelegate.shouldRequestInterstitial(location)) {
            mCachedInterstitials.add(location);
            mDelegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial() {
        return mCachedInterstitials.contains(DEFAULT_LOCATION);
    }

    public void showInterstitial() {
        String location = DEFAULT_LOCATION;
        if (!mDelegate.shouldDisplayInterstitial(location)) {
            return;
        }
        // An ad that was never cached fails here. The SDK would fetch and show it instead.
        if (!mCachedInterstitials.remove(location)) {
            mDelegate.didFailToLoadInterstitial(location);
            return;
        }
        mDelegate.didShowInterstitial(location);
        mDelegate.didDismissInterstitial(location);
        mDelegate.didCloseInterstitial(location);
    }

    public void cacheMoreApps() {
        if (mDelegate.shouldRequestMoreApps()) {
            mCachedMoreApps = true;
            mDelegate.didCacheMoreApps();
        }
    }

    public boolean hasCachedMoreApps() {
        return mCachedMoreApps;
    }

    public void showMoreApps() {
        if (!mDelegate.shouldDisplayMoreApps()) {
            return;
        }
        if (!mCachedMoreApps) {
            mDelegate.didFailToLoadMoreApps();
            return;
        }
        mCachedMoreApps = false;
        mDelegate.didShowMoreApps();
        mDelegate.didDismissMoreApps();
        mDelegate.didCloseMoreApps();
    }

    public void clearCache() {
        mCachedInterstitials.clear();
        mCachedMoreApps = false;
    }
}
