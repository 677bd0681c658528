/*
 * Runs MainActivity start-up under Robolectric against config servers. It covers the version label
 * and loading cover, the config request and the game URL, channel binding from clipboard JSON,
 * host fallback, the failure and network dialogs, the APK update path, the float service button,
 * permission and activity results, and the full-screen flags. Each test sets the host list through
 * start() before building the activity. It then uses AppTestSupport.idleUntil to wait for a loaded
 * URL, a dialog with a given string resource or a started intent. server.requests records what the
 * app fetched, and the static AppConfig and MainActivity.webView are read directly.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import net.mingxinyl10wmsa.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.regex.Pattern;

import app.config.AppConfig;
import app.dialog.WaitDialog;
import stub.StubServer;

/** Start, channel, config, game load, update, float button, results. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Used as a from/to replacement pair for configServer, changing the served version code from 1
     * to 2 so that start-up offers an update.
     */
    private static final String VERSION_1 = "\"AndroidVersionCode\": \"1\"";
    private static final String VERSION_2 = "\"AndroidVersionCode\": \"2\"";
    /**
     * The same file that StubServer.standard serves as /files/game.apk, because both read the
     * stub.files folder; tests copy it and compare MD5s against it.
     */
    private static final File APK = new File(System.getProperty("stub.files", "target/stub-files"), "game.apk");
    /**
     * Stays null in tests that start no server, which is why tearDown checks it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        AppTestSupport.network(true);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Hosts are passed in the order the app should try them.
     */
    private MainActivity start(String... hosts) {
        AppTestSupport.hosts(hosts);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String loadedUrl() {
        // Null-safe because the static WebView is not created until the game is being loaded.
        return MainActivity.webView == null ? null : shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    private static boolean gameLoaded() throws InterruptedException {
        return AppTestSupport.idleUntil(() -> loadedUrl() != null, 10000);
    }

    /**
     * Resolves the string resource, waits up to 10 seconds for the newest AlertDialog to be
     * showing with exactly that message, and returns it.
     */
    private static AlertDialog awaitDialog(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        assertTrue(text, AppTestSupport.idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && text.equals(shadowOf(dialog).getMessage().toString());
        }, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
    }

    private static void clipboard(String text) {
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private static Intent awaitStarted(MainActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each polled value is kept in
        // the array; the method returns null on timeout.
        AppTestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    @Test
    public void startShowsVersionFetchesConfigAndLoadsGame() throws Exception {
        // Uses the fixed PORT without calling hosts(), so start-up reaches the server through the
        // app's built-in config host list.
        server = StubServer.standard(StubServer.PORT).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertTrue(gameLoaded());
        String host = Pattern.quote(server.host());
        // Expects a number after "?", RunType=1, fixed plat and channel ids, a non-empty uuid,
        // host=<server>/api, an empty invite and a platformConfig value; (?s) lets .+ also match
        // line breaks.
        assertTrue(loadedUrl(), loadedUrl().matches("(?s)" + host + "/game/index\\.html\\?\\d+&RunType=1&plat_id=20866"
                + "&channel_id=208660001&uuid=.+&host=" + host + "/api&invite=&platformConfig=.+"));
        // After URI decoding, platformConfig must be the NO_WRAP Base64 of AppConfig.configJson.
        assertEquals(Base64.encodeToString(AppConfig.configJson.getBytes(), Base64.NO_WRAP),
                Uri.parse(loadedUrl()).getQueryParameter("platformConfig"));
        // The first request must be the config fetch, with a numeric first query item followed by
        // app_type, channel_id and device.
        String config = server.requests.get(0);
        assertTrue(config, config.matches("/api/plat/20866/config\\?\\d+&.*") && config.contains("app_type=2")
                && config.contains("channel_id=208660001") && config.contains("device="));
    }

    @Test
    public void channelFromClipboardIsBoundAndSentWithTheGame() throws Exception {
        // Set before start so that the start-up clipboard check finds it; it stores channelId and
        // fatherQrCode and clears isFirst.
        clipboard("{\"pid\":\"20866\",\"channel\":\"208667777\",\"code\":\"ABCDE\"}");
        server = AppTestSupport.configServer();
        start(server.host());
        assertEquals(208667777, AppTestSupport.prefs().getInt("channelId", -1));
        assertEquals("ABCDE", AppTestSupport.prefs().getString("fatherQrCode", ""));
        assertFalse(AppTestSupport.prefs().getBoolean("isFirst", true));
        assertTrue(gameLoaded());
        assertTrue(loadedUrl(), loadedUrl().contains("&channel_id=208667777&") && loadedUrl().contains("&invite=ABCDE&"));
    }

    @Test
    public void clipboardTextThatIsNoBindingChangesNothing() throws Exception {
        server = AppTestSupport.configServer();
        MainActivity activity = start(server.host());
        // Text that is not JSON, and JSON for another pid, must leave channelId unset and isFirst
        // true.
        for (String text : new String[]{"hello", "{\"pid\":\"11111\",\"channel\":\"111110001\",\"code\":\"ABCDE\"}"}) {
            clipboard(text);
            activity.checkChannelFromClipboard();
            assertEquals(-1, AppTestSupport.prefs().getInt("channelId", -1));
            assertTrue(AppTestSupport.prefs().getBoolean("isFirst", true));
        }
        // With a four-letter code the channel is still bound, but no code is stored.
        clipboard("{\"pid\":\"20866\",\"channel\":\"208660002\",\"code\":\"ABCD\"}");
        activity.checkChannelFromClipboard();
        assertEquals(208660002, AppTestSupport.prefs().getInt("channelId", -1));
        assertEquals("", AppTestSupport.prefs().getString("fatherQrCode", ""));
    }

    @Test
    public void configFromNextHostAfterAFailingOneFillsAppConfig() throws Exception {
        server = AppTestSupport.configServer();
        // Port 1 refuses the connection, so the config must come from the second host.
        MainActivity activity = start("http://127.0.0.1:1", server.host());
        assertTrue(gameLoaded());
        assertTrue(loadedUrl().startsWith(server.host() + "/game/index.html?"));
        assertEquals(server.host() + "/game/", AppConfig.webUrl);
        assertEquals(server.host() + "/files/game.apk", AppConfig.apkUrl);
        assertEquals(StubServer.md5(APK), AppConfig.apkMd5);
        assertEquals("[\"" + server.host().replace("/", "\\/") + "\"]", AppTestSupport.prefs().getString("confighostList_release", ""));
        assertEquals(server.host() + "/download.html", AppTestSupport.prefs().getString("OfficialWebsite", ""));
        assertEquals(View.VISIBLE, activity.floatServiceButton.getVisibility());
    }

    @Test
    public void noServiceUrlKeepsTheFloatButtonHidden() throws Exception {
        // Replacing the service URL with an empty string keeps the float button GONE.
        server = AppTestSupport.configServer("\"${host}/service.html\"", "\"\"");
        MainActivity activity = start(server.host());
        assertTrue(gameLoaded());
        assertEquals(View.GONE, activity.floatServiceButton.getVisibility());
    }

    @Test
    public void failingLastHostShowsRetryAndReinstallDialog() throws Exception {
        // Changing the served status from 0 to 1 makes the only host fail, which leads to the
        // retry/reinstall dialog.
        server = AppTestSupport.configServer("\"status\": 0", "\"status\": 1");
        MainActivity activity = start(server.host());
        AlertDialog dialog = awaitDialog(R.string.get_channel_config_fail);
        assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("重新安装", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Retry must send exactly one more config request, for two in total.
        assertTrue(AppTestSupport.idleUntil(() -> server.requests.size() == 2, 10000));

        dialog = awaitDialog(R.string.get_channel_config_fail);
        // Written before the click so that the reinstall button opens this site, with request code
        // 3.
        AppTestSupport.prefs().edit().putString("OfficialWebsite", "http://127.0.0.1/site").commit();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult site = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, site.requestCode);
        assertEquals(Intent.ACTION_VIEW, site.intent.getAction());
        assertEquals("http://127.0.0.1/site", site.intent.getDataString());
    }

    @Test
    public void networkDownShowsNetworkDialogWhoseButtonRetries() throws Exception {
        AppTestSupport.network(false);
        start("http://127.0.0.1:1", "http://127.0.0.1:2");
        AlertDialog dialog = awaitDialog(R.string.network_unuseable_retry_latter);
        // Requires the negative button's text to be empty, so the dialog offers only the retry
        // button.
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().isEmpty() ? null : "cancel");
        // The server is started and the hosts are replaced only after the dialog, so the retry has
        // to read the new host list.
        server = AppTestSupport.configServer();
        AppTestSupport.hosts(server.host());
        AppTestSupport.network(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gameLoaded());
    }

    @Test
    public void loadingCoverHidesTwoSecondsAfterThePageFinishes() throws Exception {
        server = AppTestSupport.configServer();
        MainActivity activity = start(server.host());
        assertTrue(gameLoaded());
        shadowOf(MainActivity.webView).getWebViewClient().onPageFinished(MainActivity.webView, loadedUrl());
        // At 1900 ms after onPageFinished the cover is still shown, and by 2100 ms it is GONE, so
        // it hides at about two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
    }

    /**
     * Deletes any cached game.apk in the external files folder so that accepting the update has to
     * download it.
     */
    private MainActivity acceptUpdate(String... replacements) throws Exception {
        server = AppTestSupport.configServer(replacements);
        MainActivity activity = start(server.host());
        File cached = new File(activity.getExternalFilesDir(null), "game.apk");
        cached.delete();
        click(awaitDialog(R.string.update_app_tip), DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    @Test
    public void updateDownloadsTheApkChecksItAndOpensTheInstaller() throws Exception {
        MainActivity activity = acceptUpdate(VERSION_1, VERSION_2);
        // The installer intent arrives only after the download and the MD5 check finish.
        Intent installer = awaitStarted(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog's message must show a whole-number percentage, and the dialog must
        // be closed by the time the installer starts.
        TextView message = (TextView) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(message.getText().toString(), message.getText().toString().matches("下载进度…\\d+%"));
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is handed over as a content URI under the app's provider authority, and its MD5
        // is stored in APK_FILE_MD5.
        assertEquals("content", installer.getData().getScheme());
        assertEquals("net.mingxinyl10wmsa.android.provider", installer.getData().getAuthority());
        assertTrue(server.requests.contains("/files/game.apk"));
        assertEquals(StubServer.md5(APK), AppTestSupport.prefs().getString("APK_FILE_MD5", ""));
        assertNull(WaitDialog.current);
        assertTrue(AppConfig.needUpdate);
    }

    @Test
    public void updateCancelLoadsTheGame() throws Exception {
        server = AppTestSupport.configServer(VERSION_1, VERSION_2);
        start(server.host());
        click(awaitDialog(R.string.update_app_tip), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gameLoaded());
    }

    @Test
    public void wrongMd5ShowsRetryOrSkipDialog() throws Exception {
        // Replaces the served MD5 with a fixed wrong value, so the check fails; the negative
        // button skips the update and loads the game.
        acceptUpdate(VERSION_1, VERSION_2, "${apkMd5}", "0123456789abcdef0123456789abcdef");
        AlertDialog dialog = awaitDialog(R.string.check_apk_md5_fail);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gameLoaded());
    }

    @Test
    public void failedDownloadShowsRetryDialogWhoseOkDownloadsAgain() throws Exception {
        // Points the APK URL at a file the server lacks, so it answers 404; OK on the failure
        // dialog must request that file a second time.
        acceptUpdate(VERSION_1, VERSION_2, "/files/game.apk", "/files/missing.apk");
        click(awaitDialog(R.string.apk_download_fail), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppTestSupport.idleUntil(() -> server.requests.stream().filter("/files/missing.apk"::equals).count() == 2, 10000));
    }

    @Test
    public void cachedApkWithTheRightMd5IsUsedWithoutDownload() throws Exception {
        server = AppTestSupport.configServer(VERSION_1, VERSION_2);
        MainActivity activity = start(server.host());
        // Copied in after start but before accepting, so the update finds a cached APK with the
        // right MD5 and makes no download request.
        Files.copy(APK.toPath(), new File(activity.getExternalFilesDir(null), "game.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        click(awaitDialog(R.string.update_app_tip), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(activity).getAction());
        assertFalse(server.requests.contains("/files/game.apk"));
    }

    @Test
    public void savedApkIsRemovedOnStartWhenItsMd5ChangedAndKeptWhenNewer() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File changed = new File(dir, "changed.apk");
        Files.copy(APK.toPath(), changed.toPath());
        // The stored MD5 differs from the file's real MD5, so start-up must delete the file.
        AppTestSupport.prefs().edit().putString("APK_FILE_NAME", changed.getPath()).putString("APK_FILE_MD5", "other").commit();
        server = AppTestSupport.configServer();
        start(server.host());
        assertTrue(AppTestSupport.idleUntil(() -> !changed.exists(), 5000));

        // The second half reuses the same server, and reset runs first so that the first
        // activity's state does not carry over.
        AppTestSupport.reset();
        File newer = new File(dir, "newer.apk");
        Files.copy(APK.toPath(), newer.toPath());
        AppTestSupport.prefs().edit().putString("APK_FILE_NAME", newer.getPath()).putString("APK_FILE_MD5", StubServer.md5(APK)).commit();
        start(server.host());
        assertTrue(gameLoaded());
        // Idles a further 500 ms, so a delayed delete would have run before the exists() check.
        AppTestSupport.idleUntil(() -> false, 500);
        assertTrue(newer.exists());
    }

    @Test
    public void floatButtonFollowsADragAndATapOpensTheServicePage() throws Exception {
        server = AppTestSupport.configServer();
        MainActivity activity = start(server.host());
        assertTrue(gameLoaded());
        View button = activity.floatServiceButton;
        float x = button.getX();
        long now = SystemClock.uptimeMillis();
        // Dragging from x 600 to x 400 must move the button 200 px left and start no activity.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 400, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 200, 0));
        assertEquals(x - 200, button.getX(), 0.5);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap with no movement opens the service URL from the config with ACTION_VIEW.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 200, 0));
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals(server.host() + "/service.html", service.getDataString());
    }

    @Test
    public void deniedPermissionDialogOpensSettingsOrGoesOn() throws Exception {
        server = AppTestSupport.configServer();
        MainActivity activity = start(server.host());
        assertTrue(gameLoaded());
        // A denied result for request code 1 shows the settings dialog; its positive button opens
        // the app-details settings for result code 1 and closes the dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取设备权限失败，请在设置中打开权限", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void activityResultsBindChannelInstallAgainAndFetchConfigAgain() throws Exception {
        server = AppTestSupport.configServer();
        MainActivity activity = start(server.host());
        assertTrue(gameLoaded());
        clipboard("{\"pid\":\"20866\",\"channel\":\"208665555\",\"code\":\"XYZWV\"}");
        // Result code 1 reads the clipboard again and binds the channel found there.
        activity.onActivityResult(1, 0, null);
        assertEquals(208665555, AppTestSupport.prefs().getInt("channelId", -1));

        // Result code 2 starts nothing when no update is needed.
        activity.onActivityResult(2, 0, null);
        AppTestSupport.idleUntil(() -> false, 500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With needUpdate set and the cached files deleted, result code 2 must lead to an
        // installer intent.
        AppConfig.needUpdate = true;
        // The filter is used only to delete each file; the returned array is ignored.
        activity.getExternalFilesDir(null).listFiles(f -> f.delete());
        activity.onActivityResult(2, 0, null);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(activity).getAction());

        int requests = server.requests.size();
        // Result code 3 must send exactly one more config request.
        activity.onActivityResult(3, 0, null);
        assertTrue(AppTestSupport.idleUntil(() -> server.requests.size() == requests + 1, 10000));
    }

    @Test
    public void orientationChangeSetsFullScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Portrait must set FLAG_FORCE_NOT_FULLSCREEN; landscape must set FLAG_FULLSCREEN and
        // clear FLAG_FORCE_NOT_FULLSCREEN.
        activity.onConfigurationChanged(config);
        int flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(config);
        flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
