/*
 * Drives MainActivity under Robolectric against a config server and exercises what the game page
 * talks to. This covers JSON prompts answered through the WebChromeClient's onJsPrompt, app-state
 * JavaScript sent on back, pause and resume, asset interception, SSL error dialogs, full-screen
 * video and the GameActivity in-app page. setUp waits until the main WebView has loaded a URL, so
 * every test starts from a loaded game page, and tearDown stops the server. Prompts are sent as
 * {"type":n,"data":...} and answers are read back as JSON holding recode and, for failures, info.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.mingxinyl10wmsa.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.config.AppConfig;
import stub.StubServer;

/** The page bridge, app states, assets, SSL errors, video, the in-app page. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Created per test by AppTestSupport.configServer() and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Kept so tests can drive the activity's lifecycle, for example pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Taken from the static MainActivity.webView once it has loaded a URL; its shadow supplies the
     * clients and the last evaluated JavaScript.
     */
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.network(true);
        server = AppTestSupport.configServer();
        // The host list must name this server before the activity is built, because building it
        // starts the config fetch from those hosts.
        AppTestSupport.hosts(server.host());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Allows up to 10 seconds for the config fetch and the game load; if no URL is ever
        // loaded, setUp fails here.
        assertTrue(AppTestSupport.idleUntil(() -> MainActivity.webView != null && shadowOf(MainActivity.webView).getLastLoadedUrl() != null, 10000));
        webView = MainActivity.webView;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passes the message to onJsPrompt as the page would; returns null when the bridge cancels the
     * result, otherwise requires the result to be completed and returns its string.
     */
    private String promptText(String message) {
        boolean[] answered = {false};
        // The receiver runs when the result is completed, whether confirmed or cancelled, so the
        // flag shows the bridge did not leave the page waiting.
        JsPromptResult result = new JsPromptResult(r -> answered[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", message, "", result));
        // A cancelled result maps to null so that tests can use assertNull for prompts the bridge
        // rejects.
        if (shadowOf(result).wasCancelled()) {
            return null;
        }
        assertTrue("the page's prompt waits for an answer", answered[0]);
        return result.getStringResult();
    }

    /**
     * The data text is spliced in raw, so callers pass JSON text; for example type 1 with "{}"
     * sends {"type":1,"data":{}}.
     */
    private JSONObject prompt(int type, String data) throws Exception {
        return new JSONObject(promptText("{\"type\":" + type + ",\"data\":" + data + "}"));
    }

    /**
     * Passing null for info requires the answer to have no info key, because optString falls back
     * to null.
     */
    private static void assertAnswer(JSONObject answer, int recode, String info) throws Exception {
        assertEquals(answer.toString(), recode, answer.getInt("recode"));
        assertEquals(info, answer.optString("info", null));
    }

    @Test
    public void wholeJsonAndBigDataChunksAnswerAlike() throws Exception {
        assertEquals("1.0.0", prompt(1, "{}").getString("versionDesc"));
        // The chunks join into {"type":1,"data":"{}"}, with data as a string this time; the BEGIN
        // and ING parts each answer an empty string, and only END returns the full reply.
        assertEquals("", promptText("BIGDATA_BEGIN{\"type\":1,"));
        assertEquals("", promptText("BIGDATA_ING\"data\":\"{}\"}"));
        assertEquals("1.0.0", new JSONObject(promptText("BIGDATA_END")).getString("versionDesc"));
    }

    @Test
    public void unreadablePromptsAreCancelled() {
        // Text that is not JSON and the unknown type 99 both lead to a cancelled result.
        assertNull(promptText("not json"));
        assertNull(promptText("{\"type\":99,\"data\":{}}"));
    }

    @Test
    public void platformAndDeviceInfo() throws Exception {
        JSONObject platform = prompt(0, "{}");
        assertEquals("android", platform.getString("os"));
        assertAnswer(platform, 1, null);
        // Type 8 returns device fields; the channel, platform and client version are compared with
        // fixed expected values.
        JSONObject device = prompt(8, "{}");
        assertEquals(208660001, device.getInt("ChannelID"));
        assertEquals("android", device.getString("PlatFrom"));
        assertEquals(1, device.getInt("ClientVersion"));
        // The MAC address is expected without colon separators.
        assertFalse(device.getString("mac").contains(":"));
        // machineid must be the uuid already stored in the app's preferences.
        assertEquals(AppTestSupport.prefs().getString("uuid", ""), device.getString("machineid"));
        for (String key : Arrays.asList("android_id", "deviceBrand", "deviceName", "deviceModel", "deviceVersion", "mark")) {
            assertTrue(key, device.has(key));
        }
    }

    @Test
    public void weChatQqAndAlipayAnswerNotInstalled() throws Exception {
        // Types 2, 3, 4, 5 and 11 all give the same failure answer: recode 0 with one fixed info
        // text. Types 10 and 15 each give their own text.
        for (int type : new int[]{2, 3, 4, 5, 11}) {
            assertAnswer(prompt(type, "{\"text\":\"t\",\"scene\":1}"), 0, "没有安装微信");
        }
        assertAnswer(prompt(10, "{}"), 0, "没有安装QQ");
        assertAnswer(prompt(15, "{}"), 0, "没有安装支付宝");
    }

    @Test
    public void copyTextHideFloatButtonAndQuickPayLog() throws Exception {
        // The data is a JSON string holding JSON whose text is " copied " with surrounding spaces;
        // the clipboard then holds "copied", so the text is trimmed.
        assertAnswer(prompt(13, "\"{\\\"text\\\":\\\" copied \\\"}\""), 1, null);
        assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // The float button starts visible, and type 7 hides it with GONE.
        assertEquals(View.VISIBLE, activity.floatServiceButton.getVisibility());
        assertAnswer(prompt(7, "{}"), 1, null);
        assertEquals(View.GONE, activity.floatServiceButton.getVisibility());
        assertAnswer(prompt(12, "{\"order\":\"1\"}"), 1, null);
    }

    @Test
    public void urlsOpenInTheInAppPageOrTheBrowser() throws Exception {
        // Type 9 with a plain URL starts GameActivity and passes the URL as the "url" extra.
        prompt(9, "{\"url\":\"http://127.0.0.1/page?x=1\"}");
        // The condition is never true, so this only runs the loopers for 200 ms before checking
        // started activities.
        AppTestSupport.idleUntil(() -> false, 200);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page?x=1", page.getStringExtra("url"));

        // With openBrowser=1 in the query, type 9 starts an activity whose data is the URL instead
        // of GameActivity; type 16 always sends an ACTION_VIEW intent.
        prompt(9, "{\"url\":\"http://127.0.0.1/page?openBrowser=1\"}");
        assertEquals("http://127.0.0.1/page?openBrowser=1", shadowOf(activity).getNextStartedActivity().getDataString());
        prompt(16, "{\"url\":\"http://127.0.0.1/other\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/other", browser.getDataString());
    }

    @Test
    public void picturesAreSavedFromAUrlAndFromBase64() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "picture.png");
        // Removes any earlier copy, so the exists() wait proves this save happened.
        picture.delete();
        prompt(14, "{\"url\":\"" + server.host() + "/files/picture.png\"}");
        assertTrue(AppTestSupport.idleUntil(picture::exists, 5000));
        // The saved file must match, byte for byte, the picture.png that the server serves from
        // the stub.files folder.
        byte[] png = Files.readAllBytes(new File(System.getProperty("stub.files", "target/stub-files"), "picture.png").toPath());
        assertTrue(Arrays.equals(png, Files.readAllBytes(picture.toPath())));

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        prompt(14, "{\"url\":\"data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}");
        // Exactly one file is expected in DCIM, so any file already there would make this wait
        // fail.
        assertTrue(AppTestSupport.idleUntil(() -> dcim.listFiles().length == 1, 5000));
        assertTrue(Arrays.equals(png, Files.readAllBytes(dcim.listFiles()[0].toPath())));
    }

    @Test
    public void backPauseAndResumeReachThePage() {
        // Back sends onAppStateChanged(1), pause sends 2 and resume sends 3; the loop checks that
        // a second pause and resume send the same calls again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onAppStateChanged(1)", shadowOf(webView).getLastEvaluatedJavascript());
        for (int i = 0; i < 2; i++) {
            controller.pause();
            assertEquals("onAppStateChanged(2)", shadowOf(webView).getLastEvaluatedJavascript());
            controller.resume();
            assertEquals("onAppStateChanged(3)", shadowOf(webView).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void gameFilesComeFromAssetsWhenPresent() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The "?v=2" query still maps to the bundled js/main.js. A path with no asset gives null,
        // so the WebView fetches it over the network.
        WebResourceResponse asset = client.shouldInterceptRequest(webView, AppConfig.webUrl + "js/main.js?v=2");
        assertEquals("application/javascript", asset.getMimeType());
        assertEquals("var game = \"from assets\";\n", new String(asset.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull(client.shouldInterceptRequest(webView, AppConfig.webUrl + "js/other.js"));
    }

    /**
     * Records whether the client called proceed or cancel; result stays null if it called neither.
     */
    private static class RecordingHandler extends SslErrorHandler {
        String result;

        @Override
        public void proceed() {
            result = "proceed";
        }

        @Override
        public void cancel() {
            result = "cancel";
        }
    }

    /**
     * Raises an untrusted-certificate error, presses the given button on the newest dialog,
     * requires the dialog to close, and returns the handler's choice.
     */
    private static String answerSslError(WebViewClient client, WebView view, int button) {
        RecordingHandler handler = new RecordingHandler();
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://x"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("SslError: "));
        dialog.getButton(button).performClick();
        assertFalse(dialog.isShowing());
        return handler.result;
    }

    @Test
    public void sslErrorDialogCancelsTheLoadOnEitherButton() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("cancel", answerSslError(client, webView, DialogInterface.BUTTON_POSITIVE));
        assertEquals("cancel", answerSslError(client, webView, DialogInterface.BUTTON_NEGATIVE));
        GameActivity page = Robolectric.buildActivity(GameActivity.class,
                new Intent(activity, GameActivity.class).putExtra("url", "https://127.0.0.1/page")).setup().get();
        WebViewClient pageClient = shadowOf(page.webView).getWebViewClient();
        assertEquals("cancel", answerSslError(pageClient, page.webView, DialogInterface.BUTTON_POSITIVE));
        assertEquals("cancel", answerSslError(pageClient, page.webView, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void fullScreenVideoSwapsTheWebViewAndTurnsTheScreen() {
        View video = new View(activity);
        int orientation = activity.getRequestedOrientation();
        // Showing the custom view hides the WebView, puts the view into videoContainer and changes
        // the requested orientation; hiding it undoes all three and empties the container.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.videoContainer.getVisibility());
        assertEquals(video, MainActivity.videoContainer.getChildAt(0));
        assertNotEquals(orientation, activity.getRequestedOrientation());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, MainActivity.videoContainer.getVisibility());
        assertEquals(0, MainActivity.videoContainer.getChildCount());
    }

    @Test
    public void inAppPageLoadsStopsItsCoverAndAsksBeforeClosing() {
        // The page loads its "url" extra and runs the cover animation until onPageFinished stops
        // it and hides rl_loading.
        GameActivity page = Robolectric.buildActivity(GameActivity.class,
                new Intent(activity, GameActivity.class).putExtra("url", "http://127.0.0.1/page")).setup().get();
        assertEquals("http://127.0.0.1/page", shadowOf(page.webView).getLastLoadedUrl());
        AnimationDrawable animation = page.animation;
        assertTrue(animation.isRunning());
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "http://127.0.0.1/page");
        assertFalse(animation.isRunning());
        assertEquals(View.GONE, page.findViewById(R.id.rl_loading).getVisibility());

        // The close button asks for confirmation with a fixed message; the negative button keeps
        // the page open, and the positive button finishes it.
        page.findViewById(R.id.btn_close).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定关闭当前页面吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.btn_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(page.isFinishing());
    }
}
