/*
 * Wraps version 1 of the market's in-app billing protocol for the game. setContext must come
 * first: it registers this object for the market's three broadcasts and starts binding the
 * service. Requests are Bundles built by makeRequestBundle and passed through send, and both their
 * direct replies and the later broadcasts end in ResponseHandler, which reaches the registered
 * PurchaseObserver. mSentPurchases links a purchase's request id in the direct reply to the
 * RESPONSE_CODE broadcast that settles it. ACTION_NOTIFY leads to GET_PURCHASE_INFORMATION, whose
 * signed answer Security verifies before it is passed on and confirmed.
 */
package www.feiliu.qhmg01;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;

import www.feiliu.qhmg01.Consts.ResponseCode;

/**
 * Talks to the market's in-app billing service (API version 1): binds it, sends it the game's
 * requests, and takes the broadcasts that the market answers with. What comes of them goes to
 * the PurchaseObserver through ResponseHandler.
 */
public class BillingService extends BroadcastReceiver implements ServiceConnection {
    private static final String TAG = "BillingService";
    private Context mContext;
    /**
     * Null until the binding completes, and again after a disconnect, a RemoteException or unbind;
     * send checks it before each request.
     */
    private IMarketBillingService mService;
    /** Purchases whose outcome the market will broadcast, by request id. */
    private final HashMap<Long, RequestPurchase> mSentPurchases = new HashMap<Long, RequestPurchase>();

    /**
     * What the observer is given for a purchase request; it carries only the product id, so two
     * requests for one product differ only in their request ids in mSentPurchases.
     */
    public static class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    /** Named by PurchaseObserver's callback; this game does not restore transactions. */
    public static class RestoreTransactions {
    }

    /** Binds the market's service for the game's context, which also takes its broadcasts. */
    public void setContext(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
        filter.addAction(Consts.ACTION_NOTIFY);
        filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
        // The broadcasts come from the market, another app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        // Binding is asynchronous: even when this returns true, mService stays null until
        // onServiceConnected, so a request made right after setContext gets false.
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "could not bind to the market's billing service");
        }
    }

    /** Returns false when the market's service is not bound or the request cannot be sent. */
    public boolean checkBillingSupported() {
        // True from this method means only that the market answered; whether billing is supported
        // reaches the observer as RESULT_OK against any other code.
        Bundle response = send(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
        if (response == null) {
            return false;
        }
        ResponseHandler.checkBillingSupportedResponse(responseCode(response) == ResponseCode.RESULT_OK);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
        request.putString(Consts.BILLING_REQUEST_ITEM_ID, productId);
        if (developerPayload != null) {
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
        }
        Bundle response = send(request);
        if (response == null) {
            return false;
        }
        RequestPurchase purchase = new RequestPurchase(productId);
        PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
        if (pendingIntent == null) {
            // No buy page: the market refused the request, and its code says why.
            ResponseHandler.responseCodeReceived(purchase, responseCode(response));
        } else {
            // Keyed by the request id of the direct reply; the RESPONSE_CODE broadcast that
            // carries the same id removes the entry in onReceive.
            mSentPurchases.put(response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID), purchase);
            // The fresh Intent is the fill-in intent for the buy page, which the observer starts
            // on its handler's thread.
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
        }
        return true;
    }

    public void unbind() {
        try {
            mContext.unregisterReceiver(this);
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // Already unbound, or the market's service was never bound.
        }
        // Cleared even when the calls above threw, so every later request fails until a new
        // binding connects.
        mService = null;
    }

    private Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString(Consts.BILLING_REQUEST_METHOD, method);
        request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
        // Every request carries the method, API version 1 and this app's package name.
        request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
        return request;
    }

    private Bundle send(Bundle request) {
        if (mService == null) {
            Log.e(TAG, "the market's billing service is not bound");
            return null;
        }
        try {
            return mService.sendBillingRequest(request);
        } catch (RemoteException e) {
            Log.w(TAG, "the market's billing service failed: " + e);
            // A failed call drops the binder, so later requests fail at once until
            // onServiceConnected stores a new one.
            mService = null;
            return null;
        }
    }

    private static ResponseCode responseCode(Bundle response) {
        // A missing code reads as RESULT_ERROR's ordinal, and a value outside the enum also maps
        // to RESULT_ERROR: code 4 gives RESULT_ITEM_UNAVAILABLE, code 9 gives RESULT_ERROR.
        return ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
                ResponseCode.RESULT_ERROR.ordinal()));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // The -1 default, like any id not in the map, finds nothing, so a code for a request
            // this object did not send, or has already settled, is ignored.
            RequestPurchase purchase = mSentPurchases.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
            if (purchase != null) {
                ResponseHandler.responseCodeReceived(purchase, ResponseCode.valueOf(intent.getIntExtra(
                        Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
            }
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            // The notification only says that something changed; the data is fetched with a
            // request that carries its id and a fresh nonce, which Security records and later
            // requires in the signed answer.
            Bundle request = makeRequestBundle(Consts.GET_PURCHASE_INFORMATION);
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS,
                    new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) });
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            send(request);
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            String signedData = intent.getStringExtra(Consts.INAPP_SIGNED_DATA);
            String signature = intent.getStringExtra(Consts.INAPP_SIGNATURE);
            ArrayList<String> notifyIds = Security.verifyPurchase(signedData, signature);
            if (notifyIds == null) {
                // Data that failed verification still reaches the observer, as nulls, and nothing
                // is confirmed.
                ResponseHandler.purchaseResponse(null, null);
            } else if (ResponseHandler.purchaseResponse(signedData, signature) && !notifyIds.isEmpty()) {
                // The market sends the purchase again until it is confirmed.
                Bundle request = makeRequestBundle(Consts.CONFIRM_NOTIFICATIONS);
                // Confirmation happens only when an observer took the purchase and the orders had
                // notification ids; with no observer the notifications stay unconfirmed.
                request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, notifyIds.toArray(new String[0]));
                send(request);
            }
        }
    }
}
