/*
 * Base class for the game's billing callbacks: ResponseHandler calls post or startBuyPageActivity
 * on the registered instance, and every callback and each buy page start runs as a Runnable on the
 * given handler's thread.
 */
package www.feiliu.qhmg01;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import www.feiliu.qhmg01.BillingService.RequestPurchase;
import www.feiliu.qhmg01.BillingService.RestoreTransactions;
import www.feiliu.qhmg01.Consts.ResponseCode;

/**
 * Takes what the market answers, through ResponseHandler, on the thread of its handler, and starts
 * the market's buy page on its activity.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(String signedData, String signature);

    /**
     * ResponseHandler passes null for signedData and signature here; purchase data arrives through
     * onPurchaseStateChange, with both values null when verification failed.
     */
    public abstract void onRequestPurchaseResponse(RequestPurchase request,
            ResponseCode responseCode, String signedData, String signature);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode);

    void startBuyPageActivity(final PendingIntent pendingIntent, final Intent intent) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The PendingIntent from the market's reply is started with the given fill-in
                    // intent and no flag changes; a failure is only logged, and no callback
                    // reports it.
                    mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "error starting the buy page", e);
                }
            }
        });
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
