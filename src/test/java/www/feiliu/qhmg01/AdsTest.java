/*
 * Drives the game's ad and analytics calls by name through GameTest.call and checks what the game
 * shows and logs. Interstitials and more-apps fail until they are preloaded, clearing the cache
 * undoes the preload, and the analytics and Flurry calls are checked through their log lines.
 */
package www.feiliu.qhmg01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends GameTest {
    @Before
    public void startGame() {
        start();
    }

    /**
     * Checks only that each text was shown at some point in the test, not their order, and not
     * that nothing else appeared.
     */
    private static void assertToasts(String... texts) {
        for (String text : texts) {
            assertTrue(text, ShadowToast.showedToast(text));
        }
    }

    @Test
    public void anInterstitialNotCachedFailsToLoad() throws Exception {
        call("Load");
        // No Preload ran, so the cache is empty; GameTest clears it before each test.
        assertToasts("Interstitial 'Default' Load Failed", "Loading Interstitial");
    }

    @Test
    public void aCachedInterstitialIsShownDismissedAndCachedAgain() throws Exception {
        call("Preload");
        call("Load");
        assertToasts("Caching Interstitial", "Dismissed Interstitial 'Default'", "Closed Interstitial 'Default'",
                "Loading Interstitial From Cache");
    }

    @Test
    public void moreAppsFailToLoadUntilCached() throws Exception {
        call("More");
        assertToasts("More Apps Load Failed", "Showing More-Apps");
        call("PreloadMore");
        call("More");
        assertToasts("Caching More-Apps", "Dismissed More Apps", "Closed More Apps");
    }

    @Test
    public void clearingTheCacheDropsTheCachedAds() throws Exception {
        call("Preload");
        call("PreloadMore");
        call("Clear");
        call("Load");
        call("More");
        assertToasts("Clearing cache", "Interstitial 'Default' Load Failed", "More Apps Load Failed");
    }

    @Test
    public void analyticsRecordAPurchaseAndTrackAnEvent() throws Exception {
        call("Purchase");
        call("Track");
        List<String> recorded = logged("CBAnalytics");
        // The first two CBAnalytics log lines are the purchase and then the event; only their
        // prefixes are checked, so the maps that follow are not compared.
        assertTrue(recorded.get(0).startsWith("recordPaymentTransaction(OBJECT_001, Test Object, 0.99, $, 1, {"));
        assertTrue(recorded.get(1).startsWith("trackEvent(EventName, 5.0, {"));
        assertToasts("Recording Purchase Transaction");
    }

    @Test
    public void flurryLogsTheEventWithEveryKeyAndNothingForBrokenJson() throws Exception {
        call("sendFlurryLogData {\"eventId\":\"stage_clear\",\"stage\":\"3\",\"score\":\"120\"}");
        List<String> sent = logged("FlurryAgent");
        String event = sent.get(sent.size() - 1);
        assertTrue(event.startsWith("logEvent(stage_clear, {"));
        assertTrue(event.contains("eventId=stage_clear") && event.contains("stage=3") && event.contains("score=120"));
        // Truncated JSON: the list of FlurryAgent lines must be unchanged afterwards, which means
        // nothing was logged for it.
        call("sendFlurryLogData {\"eventId\":");
        assertEquals(sent, logged("FlurryAgent"));
    }
}
