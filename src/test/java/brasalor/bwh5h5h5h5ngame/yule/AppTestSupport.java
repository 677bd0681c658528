package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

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

    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The config hosts the app tries, as a config saved them. */
    public static void hosts(String... hosts) {
        // commit, not apply, so the value is written before the app reads it.
        prefs().edit().putString("confighostList_release", new JSONArray(java.util.Arrays.asList(hosts)).toString()).commit();
    }

    /** The phone's network: up (validated internet) or down. */
    public static void network(boolean up) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (up) {
            // Up means both INTERNET and VALIDATED; down leaves no capabilities.
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** A stand-in server on a free port whose config is the standard one with each (old, new) pair replaced. */
    public static StubServer configServer(String... replacements) throws Exception {
        File root = new File(System.getProperty("stub.root", "stubs/server"));
        String config = new String(Files.readAllBytes(new File(root, "config/20866.json").toPath()), StandardCharsets.UTF_8);
        // Arguments are (old, new) pairs; an odd count throws on the last index.
        for (int i = 0; i < replacements.length; i += 2) {
            // Plain text replace, so every occurrence changes.
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        File dir = Files.createTempDirectory("config").toFile();
        dir.deleteOnExit();
        File file = new File(dir, "20866.json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Port 0 picks a free port; the server serves the temporary config directory.
        return new StubServer(0, dir, new File(System.getProperty("stub.files", "target/stub-files"))).start();
    }

    /** Idles the main looper until the condition holds; false after the time-out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock by 100 ms, then sleeps 20 ms of real time so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
