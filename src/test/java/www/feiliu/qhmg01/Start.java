/*
 * Runs GNB under Robolectric as an interactive console. main runs this class as a JUnit test so
 * that the Robolectric runner sets up the Android environment. run then starts GNB on the device
 * that device prepares, feeds it each line of standard input through call, and after each line
 * uses report to print what is new. GameTest also uses device and call, so tests start the game
 * the same way the console does.
 */
package www.feiliu.qhmg01;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.MarketBillingService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: GNB on Robolectric, as on a device with OpenGL ES 2.0 and the market's billing
 * service (its stand-in) bound. Each line of standard input is a call from the native game, a GNB
 * static method's name and its arguments split on spaces, the last taking the rest of the line, or
 * the word on a button of the layout, which clicks it. After each line the main looper runs, and
 * what the device shows and the native game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Counts the logs and toasts that report has printed so far, so each is printed once;
     * mDialogShown holds the last dialog printed.
     */
    private int mLogsShown;
    private int mToastsShown;
    private AlertDialog mDialogShown;

    /**
     * Exits with status 0 only when run succeeded; failure traces go to standard error.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** GNB, not yet created, on a device with OpenGL ES 2.0 and the given market. */
    static ActivityController<GNB> device(MarketBillingService market) {
        Application application = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles20 = new ConfigurationInfo();
        // 0x20000 is major version 2, minor 0, in the layout reqGlEsVersion uses.
        gles20.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles20);
        // Binding the market's intent, with action and package as BillingService builds it,
        // connects to the given market object.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), market);
        return Robolectric.buildActivity(GNB.class);
    }

    @Test
    public void run() throws Exception {
        // The console uses its own fresh market, not one shared with a test.
        ActivityController<GNB> game = device(new MarketBillingService(RuntimeEnvironment.getApplication())).setup();
        report();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            System.out.println("> " + line);
            call(game.get(), line.trim());
            report();
        }
        // Taking GNB down runs its pause, stop and destroy, and the last report prints what they
        // produced.
        game.pause().stop().destroy();
        report();
    }

    static void call(GNB game, String line) throws Exception {
        for (Method method : GNB.class.getDeclaredMethods()) {
            // The first static method whose name equals the line's first word wins; its return
            // value is discarded.
            if (Modifier.isStatic(method.getModifiers()) && line.split(" ")[0].equals(method.getName())) {
                int count = method.getParameterCount();
                method.setAccessible(true);
                // A split with limit count + 1 leaves the rest of the line in the last piece. For
                // example, "startIAP_GOOGLEPLAY gold_100 key" with two parameters gives gold_100
                // and key after the name. With fewer words than parameters, copyOfRange pads with
                // null, and a method with no parameters gets no arguments.
                method.invoke(null, (Object[]) Arrays.copyOfRange(line.split(" ", count + 1), 1, count + 1));
                return;
            }
        }
        // Not a method name, so the whole line is taken as a button's text.
        Button button = findButton(game.getWindow().getDecorView(), line);
        if (button == null) {
            System.out.println("no GNB static method or button: " + line);
        } else {
            button.performClick();
        }
    }

    private static Button findButton(View view, String word) {
        // Searches depth-first in child order, so the first matching button found is the one
        // clicked.
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) view).getChildAt(i), word);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private void report() {
        Application application = RuntimeEnvironment.getApplication();
        // Runs pending main-looper work first, so what it posts is printed now.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogsShown < logs.size(); mLogsShown++) {
            System.out.println("log " + logs.get(mLogsShown).tag + ": " + logs.get(mLogsShown).msg);
        }
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (; mToastsShown < toasts.size(); mToastsShown++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsShown)), "text"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is printed, and only once.
        if (dialog != null && dialog != mDialogShown) {
            mDialogShown = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // Drains the started-activity queue so each start is printed once.
        for (Intent intent = shadowOf(application).getNextStartedActivity(); intent != null;
                intent = shadowOf(application).getNextStartedActivity()) {
            System.out.println("started: " + intent.getAction() + " " + intent.toUri(0));
        }
    }
}
