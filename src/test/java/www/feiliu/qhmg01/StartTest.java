/*
 * Robolectric tests of how the GNB game activity starts. They cover its GL view and text field,
 * the keep-screen-on flag and the active Facebook session. They also cover a running hack tool
 * that ends the launch, a plain build that finishes at once, and the market and browser calls. The
 * tests lean on GameTest's start, game, market and call, and on Start.device to drive activity
 * lifecycles.
 */
package www.feiliu.qhmg01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.facebook.Session;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends GameTest {
    @Test
    public void startsTheGameViewWithItsTextFieldAndKeepsTheScreenOn() {
        start();
        Cocos2dxGLSurfaceView glView = game.findViewById(R.id.game_gl_surfaceview);
        // The view's private mTextField is read by reflection, so this check depends on that field
        // keeping its name.
        assertSame(game.findViewById(R.id.textField), ReflectionHelpers.getField(glView, "mTextField"));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(Session.getActiveSession());
    }

    @Test
    public void aRunningHackToolIsToastedAndFinishesTheGame() {
        // A first launch runs its whole lifecycle before the process list is faked, so only the
        // second launch sees the hack tool.
        Start.device(market).setup().pause().stop().destroy();
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.cih.gamecih", 2, null)));
        // The controller is kept so that the activity can be checked for finishing and then
        // destroyed.
        ActivityController<GNB> game = Start.device(market).create();
        // The expected text ends each listed package with ", ", so the one process com.cih.gamecih
        // gives "(com.cih.gamecih, )".
        assertEquals("Detected hack tools (com.cih.gamecih, )", ShadowToast.getTextOfLatestToast());
        assertTrue(game.get().isFinishing());
        game.destroy();
        // On the first launch no billing service was ever created.
        ReflectionHelpers.setStaticField(GNB.class, "mBillingService", null);
        // With the static field cleared, a further launch must still get through create and
        // destroy without an exception.
        Start.device(market).create().destroy();
    }

    @Test
    public void withoutOpenGlEs20TheGameFinishes() {
        // Only create runs, so the activity must already be finishing by the end of onCreate.
        assertTrue(Robolectric.buildActivity(GNB.class).create().get().isFinishing());
    }

    @Test
    public void marketAndBrowserOpenTheirPages() throws Exception {
        start();
        // The argument names other.game, yet the intent below opens com.feiliu.gunnblade's page,
        // so the link passed in is not the one opened.
        call("startMarket_GOOGLEPLAY market://details?id=other.game");
        // getNextStartedActivity takes the started intents in order, so the browser's intent is
        // the next one read after this.
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.feiliu.gunnblade", market.getDataString());
        call("startBrowser http://example.com/news");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
    }
}
