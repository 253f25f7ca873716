package www.feiliu.qhmg01;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verifies the purchase data that the market signs with the key of this game's account, and
 * keeps the nonces that the game's requests for purchase information were sent with.
 */
public class Security {
    private static final String TAG = "Security";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Nonces sent with GET_PURCHASE_INFORMATION and not yet answered. Each is removed on first
     * use, so data carrying it a second time fails. Guarded by its own lock.
     */
    private static final HashSet<Long> sKnownNonces = new HashSet<Long>();
    private static String sBase64EncodedPublicKey;

    /** The game's public key: Base64 of its X.509 encoding, as the market's console gives it. */
    public static void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
        sBase64EncodedPublicKey = base64EncodedPublicKey;
    }

    public static long generateNonce() {
        // A random 64-bit value. If it matches a nonce already pending, the set holds it once.
        long nonce = RANDOM.nextLong();
        synchronized (sKnownNonces) {
            sKnownNonces.add(nonce);
        }
        return nonce;
    }

    /**
     * Checks that the signed data was signed with the game's key and answers one of this game's
     * nonces. Returns the notification ids of its orders, or null when the data fails the check.
     */
    public static ArrayList<String> verifyPurchase(String signedData, String signature) {
        // While no key is set, every purchase fails verification.
        if (signedData == null || signature == null || sBase64EncodedPublicKey == null) {
            Log.e(TAG, "data, signature or key is missing");
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    android.util.Base64.decode(sBase64EncodedPublicKey, android.util.Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON text, so it is checked before
            // the text is parsed.
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT))) {
                Log.w(TAG, "signature does not match data");
                return null;
            }
            JSONObject data = new JSONObject(signedData);
            synchronized (sKnownNonces) {
                // optLong gives 0 when the nonce is missing. The remove also makes each nonce
                // usable only once.
                if (!sKnownNonces.remove(data.optLong("nonce"))) {
                    Log.w(TAG, "nonce not found: " + data.optLong("nonce"));
                    return null;
                }
            }
            ArrayList<String> notifyIds = new ArrayList<String>();
            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                // Orders without a notificationId are skipped. An empty list still means verified
                // data.
                String notifyId = orders.getJSONObject(i).optString("notificationId", null);
                if (notifyId != null) {
                    notifyIds.add(notifyId);
                }
            }
            return notifyIds;
        } catch (Exception e) {
            Log.e(TAG, "purchase data cannot be verified: " + e);
            return null;
        }
    }
}
