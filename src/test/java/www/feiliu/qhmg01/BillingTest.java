/*
 * Buys gold_100 through the native call startIAP_GOOGLEPLAY, passing a public key, and checks what
 * the game sends back. The game must send failPurchase() when the market does not sell, signs with
 * another key, reports billing as unsupported or cannot be bound. It must send sendBilling with
 * the data and signature when the market signs with the matching private key. The unsupported and
 * unbindable cases also check the dialog shown.
 */
package www.feiliu.qhmg01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends GameTest {
    /**
     * Makes a fresh 1024-bit RSA pair on each call, so keys from two calls never match.
     */
    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private void buyGoldWithKey(KeyPair keys) throws Exception {
        // The X.509 encoding in Base64 without line breaks stays one word, so the call's arguments
        // are the product id and the key.
        call("startIAP_GOOGLEPLAY gold_100 " + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @Test
    public void anUnpaidPurchaseShowsTheBuyPageAndFails() throws Exception {
        start();
        buyGoldWithKey(newKeyPair());
        // Without sellSignedWith the market still opens the buy page, yet the game is told the
        // purchase failed.
        assertEquals(MarketBillingService.BUY_PAGE_ACTION, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals("failPurchase()", received());
    }

    @Test
    public void aPaidPurchaseSendsItsSignedDataAndSignature() throws Exception {
        KeyPair keys = newKeyPair();
        market.sellSignedWith(keys.getPrivate());
        start();
        buyGoldWithKey(keys);
        // Strips sendBilling( and ) and splits on comma and space: billing[0] is the signed data
        // in Base64, and billing[1] is the signature in Base64.
        String[] billing = received().replaceAll("^sendBilling\\((.*)\\)$", "$1").split(", ");
        byte[] signedData = Base64.decode(billing[0], Base64.DEFAULT);
        JSONObject order = new JSONObject(new String(signedData, StandardCharsets.UTF_8))
                .getJSONArray("orders").getJSONObject(0);
        assertEquals("gold_100", order.getString("productId"));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(signedData);
        assertTrue(signature.verify(Base64.decode(billing[1], Base64.DEFAULT)));
    }

    @Test
    public void dataSignedWithAnotherKeyFails() throws Exception {
        // The market signs with one new key while the game verifies with another, so verification
        // fails.
        market.sellSignedWith(newKeyPair().getPrivate());
        start();
        buyGoldWithKey(newKeyPair());
        assertEquals("failPurchase()", received());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void billingNotSupportedShowsItsDialogWhoseLearnMoreOpensTheLocalHelp() throws Exception {
        market.setBillingSupported(false);
        start();
        buyGoldWithKey(newKeyPair());
        assertEquals("failPurchase()", received());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Under the ko-rKR qualifier the help link carries hl=ko and gl=kr.
        assertEquals("https://support.google.com/googleplay/?hl=ko&gl=kr",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMarketThatCannotBeBoundFailsThePurchaseAtOnceAndShowsItsDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        start();
        // Uses Start.call instead of call, so the main looper has not run: failPurchase() must
        // arrive before any posted work, and the dialog appears only after the idle below.
        Start.call(game, "startIAP_GOOGLEPLAY gold_100 key");
        assertEquals("failPurchase()", received());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.cannot_connect_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
