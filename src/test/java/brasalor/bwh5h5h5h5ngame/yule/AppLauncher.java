/*
 * Drives MainActivity under Robolectric against a local StubServer and waits up to 15 seconds for
 * either a visible dialog or a loaded game URL, then reports which one appeared. After taking a
 * screenshot, it replays page messages through the WebChromeClient's onJsPrompt and prints each
 * answer. The server is stopped in the finally block even when a step fails.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.Button;
import android.widget.TextView;

import net.mingxinyl10wmsa.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.StubServer;

/**
 * Starts the app the way the phone does (README: the start command), with the stand-in server
 * playing the config and APK hosts. Prints the version text, then the game URL or the dialog that
 * shows, saves a screenshot to target/screenshot.png, and hands each line of the file named by
 * -Dpage.messages to the page's prompt(...) handler as the page would, printing the answer.
 * Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppTestSupport.reset();
        // The connectivity shadow reports a network with validated internet, so the app sees a
        // working connection.
        AppTestSupport.network(true);
        StubServer server = StubServer.standard(StubServer.PORT).start();
        try {
            // setup() runs create, start, resume and visible, so the startup work in onCreate
            // begins here.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("version: " + ((TextView) activity.findViewById(R.id.txt_version)).getText());
            // Either outcome ends the wait. The && checks webView for null before its last loaded
            // URL is read.
            AppTestSupport.idleUntil(() -> shownDialog() != null
                    || MainActivity.webView != null && shadowOf(MainActivity.webView).getLastLoadedUrl() != null, 15000);
            Dialog dialog = shownDialog();
            // A shown dialog that is not an AlertDialog, such as the progress dialog, falls
            // through to the web view branches.
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                        + " / [" + buttonText(alert, DialogInterface.BUTTON_POSITIVE) + "] [" + buttonText(alert, DialogInterface.BUTTON_NEGATIVE) + "]");
            } else if (MainActivity.webView != null) {
                System.out.println("game url: " + shadowOf(MainActivity.webView).getLastLoadedUrl());
            } else {
                System.out.println("nothing loaded after 15 s");
            }
            // When dialog is null, only the activity window is drawn.
            screenshot(activity.getWindow().getDecorView(), dialog, new File("target/screenshot.png"));

            String messages = System.getProperty("page.messages");
            if (messages != null && MainActivity.webView != null) {
                for (String line : Files.readAllLines(new File(messages).toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    // The confirm callback does nothing; the test only reads back the string
                    // result that the chrome client set on this object.
                    JsPromptResult result = new JsPromptResult(r -> { });
                    // Each line goes in as the prompt text with an empty default value, the same
                    // way a page's prompt(message) reaches onJsPrompt.
                    shadowOf(MainActivity.webView).getWebChromeClient().onJsPrompt(MainActivity.webView,
                            shadowOf(MainActivity.webView).getLastLoadedUrl(), line, "", result);
                    System.out.println("page: " + line + "\n  app: " + result.getStringResult());
                    // The condition is never true, so this always idles the main looper for about
                    // 300 ms. That lets work posted for a message run before the next line is
                    // sent.
                    AppTestSupport.idleUntil(() -> false, 300);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, since the latest one created may already be
        // dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String buttonText(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // A missing or hidden button prints as empty brackets.
        return button == null || button.getVisibility() != View.VISIBLE ? "" : button.getText().toString();
    }

    private static void screenshot(View decor, Dialog dialog, File file) throws Exception {
        // Each size is at least 1 because createBitmap rejects zero sizes, which occur when the
        // decor view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Centers the dialog window over the activity. With a 1280x720 decor and an 800x400
            // dialog, the canvas shifts by (240, 160).
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
