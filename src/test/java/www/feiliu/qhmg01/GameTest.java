package www.feiliu.qhmg01;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** GNB started as the start starts it; the services' stand-ins keep state between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    MarketBillingService market;
    ActivityController<GNB> controller;
    GNB game;

    @Before
    public void resetServices() {
        Session.setActiveSession(null);
        Chartboost.sharedChartboost().clearCache();
        // A new market for each test. A test configures it before calling start().
        market = new MarketBillingService(RuntimeEnvironment.getApplication());
    }

    void start() {
        controller = Start.device(market).setup();
        game = controller.get();
    }

    /** A line of the start's input, after which the main looper runs. */
    void call(String line) throws Exception {
        Start.call(game, line);
        // Runs posted work, such as observer callbacks and dialogs, before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The last call that the native game received. */
    static String received() {
        // Throws an index error when the native game has received nothing yet.
        List<String> calls = logged("Cocos2dxGLSurfaceView");
        return calls.get(calls.size() - 1);
    }
}
