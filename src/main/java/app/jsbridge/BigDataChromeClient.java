/*
 * Acts as the page-to-native bridge through JavaScript prompt() calls, and also handles load
 * progress and fullscreen video. Large payloads arrive as one BIGDATA_BEGIN chunk, any number of
 * BIGDATA_ING chunks, then a BIGDATA_END prompt, all gathered in bigDataBuffer; any other prompt
 * is parsed as one complete JSON message. The message's type picks an action through
 * StringUtils.actionValues(), and the reply from NativeBridge.dispatchAction is confirmed back to
 * the page as JSON. Showing or hiding the custom view swaps the WebView with the video container
 * and flips the orientation.
 */
package app.jsbridge;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bridge.WebBridge;
import app.text.StringUtils;
import app.json.BridgeJson;
import app.json.BridgeMessage;
import app.ui.HideLoadingTask;
import app.util.AppLog;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class BigDataChromeClient extends WebChromeClient {
    public String beginPrefix = "BIGDATA_BEGIN";
    public String ingPrefix = "BIGDATA_ING";
    public String endPrefix = "BIGDATA_END";
    // Collects a payload sent in BEGIN/ING chunks until the END prompt arrives
    public String bigDataBuffer;

    /**
     * The host argument is not kept; everything this client touches is reached through
     * MainActivity's static fields.
     */
    public BigDataChromeClient(WebBridge host) {}

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        try {
            // indexOf(...) == 0 is a prefix test; a BEGIN chunk replaces the buffer, so starting a
            // new transfer drops any unfinished one.
            if (message.indexOf(beginPrefix) == 0) {
                this.bigDataBuffer = message.substring(beginPrefix.length());
            } else if (message.indexOf(ingPrefix) == 0) {
                this.bigDataBuffer += message.substring(ingPrefix.length());
            } else {
                BridgeMessage rdata;
                if (message.indexOf(endPrefix) == 0) {
                    // Any text after the END prefix is not used; only the gathered chunks are
                    // parsed.
                    rdata = BridgeJson.parseObject(this.bigDataBuffer);
                } else {
                    rdata = BridgeJson.parseObject(message);
                }
                // type is a position in actionValues(), not the action number itself; a type out
                // of range throws and the prompt is cancelled below.
                int action = StringUtils.actionValues()[rdata.getIntValue("type")];
                Object data = rdata.map.get("data");
                // data may be a nested object, a JSON string or some other value; the last two are
                // turned into a BridgeMessage so the cast below holds.
                if (!(data instanceof BridgeMessage)) {
                    if (data instanceof String) {
                        data = BridgeJson.parseObject((String) data);
                    } else {
                        data = BridgeJson.toJson(data);
                    }
                }
                BridgeMessage response = NativeBridge.dispatchAction(action, (BridgeMessage) data);
                jsPromptResult.confirm(response.toJSONString());
                return true;
            }
            // Chunk prompts get an empty answer so the page's prompt() call returns and it can
            // send the next chunk.
            jsPromptResult.confirm("");
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            jsPromptResult.cancel();
            return true;
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        AppLog.instance.log("webView.progress ======" + newProgress);
        // Only at exactly 100 is the HideLoadingTask posted, 2000 ms later, through the activity's
        // handler.
        if (newProgress == 100) {
            MainActivity activity = MainActivity.activity;
            activity.messageHandler.postDelayed(new HideLoadingTask(activity), 2000L);
        }
    }

    /**
     * Asks for the opposite of the current orientation: portrait becomes landscape, and any other
     * value becomes portrait.
     */
    public void toggleOrientation() {
        if (MainActivity.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            MainActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            AppLog.instance.logWithTag("ToVmp", "横屏");
            return;
        }
        MainActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppLog.instance.logWithTag("ToVmp", "竖屏");
    }

    @Override
    public void onHideCustomView() {
        MainActivity.webView.setVisibility(View.VISIBLE);
        // The container is cleared on hide so the next onShowCustomView starts with only the new
        // view in it.
        MainActivity.videoContainer.setVisibility(View.GONE);
        MainActivity.videoContainer.removeAllViews();
        toggleOrientation();
        super.onHideCustomView();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        MainActivity.webView.setVisibility(View.GONE);
        toggleOrientation();
        MainActivity.videoContainer.setVisibility(View.VISIBLE);
        MainActivity.videoContainer.addView(view);
        super.onShowCustomView(view, customViewCallback);
    }

}
