package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.BridgeHolder;
import app.config.AppConfig;
import app.dialog.WaitDialog;
import app.util.AppPrefs;

/** Shared by the tests and the launcher: resets the app's static state and idles the main looper. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Static state lives on from one test to the next inside one Robolectric sandbox. */
    public static void reset() {
        AppPrefs.instance = null;
        MainActivity.activity = null;
        MainActivity.webView = null;
        BridgeHolder.bridge = null;
        WaitDialog.current = null;
        GameActivity.instance = null;
        AppConfig.needUpdate = false;
        AppConfig.configJson = AppConfig.webUrl = AppConfig.apkUrl = AppConfig.apkMd5 = AppConfig.serviceUrl = null;
    }

    /** Idles the main looper until the condition holds; false after the time-out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
