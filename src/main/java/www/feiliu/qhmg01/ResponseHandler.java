/*
 * Keeps one static PurchaseObserver and forwards each kind of market answer to it. Each answer is
 * wrapped in a Runnable and posted to the observer's handler, except the buy page, which
 * startBuyPageActivity posts itself. The observer is read once under the class lock, so a callback
 * that has already been posted still runs even if unregister happens before it.
 */
package www.feiliu.qhmg01;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import www.feiliu.qhmg01.BillingService.RequestPurchase;
import www.feiliu.qhmg01.Consts.ResponseCode;

/**
 * Hands what the market answers to the registered PurchaseObserver, on the observer's handler.
 * While none is registered (the game is not in front) the answers are dropped.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Replaces any earlier observer; only one is kept.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Clears the observer only when the given one is current, so a late unregister from an old
     * observer leaves a newer registration in place.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    /**
     * Returns null when none is registered, and each caller then drops the answer.
     */
    private static synchronized PurchaseObserver observer() {
        if (sPurchaseObserver == null) {
            Log.d(TAG, "no purchase observer is registered");
        }
        return sPurchaseObserver;
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        PurchaseObserver observer = observer();
        if (observer != null) {
            observer.startBuyPageActivity(pendingIntent, intent);
        }
    }

    static void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode, null, null);
                }
            });
        }
    }

    /** Returns whether an observer took the purchase: data that failed verification is null. */
    static boolean purchaseResponse(final String signedData, final String signature) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    observer.onPurchaseStateChange(signedData, signature);
                }
            });
        }
        // BillingService confirms the notifications only on true, so with no observer the purchase
        // is left unconfirmed.
        return observer != null;
    }
}
