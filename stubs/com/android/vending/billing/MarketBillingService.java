/*
 * Stand-in for the market app's in-app billing service (API version 1); the market is a billing
 * service and is not rebuilt. It answers the requests and sends the broadcasts that the market
 * does. Nobody pays on its buy page, so a purchase ends in RESULT_USER_CANCELED, unless a test's
 * own call to sellSignedWith hands it a private key that the test made: then the purchase goes
 * through and its data is signed with that key.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import www.feiliu.qhmg01.Consts;
import www.feiliu.qhmg01.Consts.ResponseCode;

public class MarketBillingService extends IMarketBillingService.Stub {
    public static final String BUY_PAGE_ACTION = "com.android.vending.billing.BUY";
    private final Context mContext;
    /** Orders that the game has not confirmed yet, by notification id. */
    private final HashMap<String, JSONObject> mNotifications = new HashMap<String, JSONObject>();
    private long mNextId = 1;
    private boolean mBillingSupported = true;
    private PrivateKey mSigningKey;

    public MarketBillingService(Context context) {
        mContext = context;
    }

    /** For a test: whether the device's market account can buy in-app items. */
    public void setBillingSupported(boolean supported) {
        mBillingSupported = supported;
    }

    /** For a test: buyers pay, and purchase data is signed with the test's own key. */
    public void sellSignedWith(PrivateKey key) {
        mSigningKey = key;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(Consts.BILLING_REQUEST_METHOD);
        String packageName = request.getString(Consts.BILLING_REQUEST_PACKAGE_NAME);
        Bundle reply = new Bundle();
        ResponseCode code = ResponseCode.RESULT_OK;
        try {
            if (request.getInt(Consts.BILLING_REQUEST_API_VERSION) != 1 || packageName == null) {
                code = ResponseCode.RESULT_DEVELOPER_ERROR;
            } else if (!mBillingSupported) {
                code = ResponseCode.RESULT_BILLING_UNAVAILABLE;
            } else if (Consts.REQUEST_PURCHASE.equals(method)) {
                requestPurchase(request.getString(Consts.BILLING_REQUEST_ITEM_ID),
                        request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD), packageName, reply);
            } else if (Consts.GET_PURCHASE_INFORMATION.equals(method)) {
                sendPurchaseInformation(request.getStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS),
                        request.getLong(Consts.BILLING_REQUEST_NONCE), packageName);
            } else if (Consts.CONFIRM_NOTIFICATIONS.equals(method)) {
                for (String notifyId : request.getStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS)) {
                    mNotifications.remove(notifyId);
                }
            } else if (!Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
                code = ResponseCode.RESULT_DEVELOPER_ERROR;
            }
        } catch (Exception e) {
            code = ResponseCode.RESULT_ERROR;
        }
        reply.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
        return reply;
    }

    private void requestPurchase(String itemId, String payload, String packageName, Bundle reply)
            throws Exception {
        long requestId = mNextId++;
        Intent buyPage = new Intent(BUY_PAGE_ACTION).putExtra(Consts.BILLING_REQUEST_ITEM_ID, itemId);
        reply.putParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT, PendingIntent.getActivity(
                mContext, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
        reply.putLong(Consts.BILLING_RESPONSE_REQUEST_ID, requestId);
        // The buy page closes: paid only when a test has made this market sell.
        ResponseCode outcome = mSigningKey == null ? ResponseCode.RESULT_USER_CANCELED : ResponseCode.RESULT_OK;
        broadcast(packageName, new Intent(Consts.ACTION_RESPONSE_CODE)
                .putExtra(Consts.INAPP_REQUEST_ID, requestId)
                .putExtra(Consts.INAPP_RESPONSE_CODE, outcome.ordinal()));
        if (outcome == ResponseCode.RESULT_OK) {
            String notifyId = String.valueOf(mNextId++);
            mNotifications.put(notifyId, new JSONObject().put("notificationId", notifyId)
                    .put("orderId", String.valueOf(requestId)).put("packageName", packageName)
                    .put("productId", itemId).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", payload));
            broadcast(packageName, new Intent(Consts.ACTION_NOTIFY).putExtra(Consts.NOTIFICATION_ID, notifyId));
        }
    }

    private void sendPurchaseInformation(String[] notifyIds, long nonce, String packageName)
            throws Exception {
        JSONArray orders = new JSONArray();
        for (String notifyId : notifyIds) {
            if (mNotifications.containsKey(notifyId)) {
                orders.put(mNotifications.get(notifyId));
            }
        }
        String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        // Without a key from sellSignedWith, initSign throws, so the request answers RESULT_ERROR
        // and nothing is broadcast. The market always sends signed data.
        signer.initSign(mSigningKey);
        signer.update(signedData.getBytes("UTF-8"));
        broadcast(packageName, new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
                .putExtra(Consts.INAPP_SIGNED_DATA, signedData)
                .putExtra(Consts.INAPP_SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
    }

    private void broadcast(String packageName, Intent intent) {
        mContext.sendBroadcast(intent.setPackage(packageName));
    }
}
