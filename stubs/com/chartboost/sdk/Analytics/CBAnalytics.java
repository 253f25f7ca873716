/*
 * Stand-in for the Chartboost SDK's analytics; Chartboost is an analytics service and is not
 * rebuilt. It logs what it records.
 */
package com.chartboost.sdk.Analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class CBAnalytics {
    private static final String TAG = "CBAnalytics";
    private static CBAnalytics sShared;

    public static synchronized CBAnalytics getSharedAnalytics(Context context) {
        if (sShared == null) {
            sShared = new CBAnalytics();
        }
        return sShared;
    }

    public void recordPaymentTransaction(String sku, String title, double price, String currency,
            int quantity, HashMap<String, Object> meta) {
        // This is only logged; the SDK sends the transaction to Chartboost.
        Log.i(TAG, "recordPaymentTransaction(" + sku + ", " + title + ", " + price + ", " + currency
                + ", " + quantity + ", " + meta + ")");
    }

    public void trackEvent(String eventIdentifier, double value, HashMap<String, Object> meta) {
        Log.i(TAG, "trackEvent(" + eventIdentifier + ", " + value + ", " + meta + ")");
    }
}
