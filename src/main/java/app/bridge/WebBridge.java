/*
 * Sets up a WebView for the game page and binds it to this bridge. The constructor enables
 * JavaScript, DOM storage and media autoplay, then installs a chrome client and a view client that
 * both receive the bridge.
 */
package app.bridge;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.jsbridge.BigDataChromeClient;
import app.jsbridge.RequestCodes;

/**
 * 游戏页面的桥：设置WebView，安装BigDataChromeClient（页面 -> App）与RequestCodes（资源），
 * notifyState把App的状态告诉页面（1 返回键，2 暂停，3 恢复）
 */
public class WebBridge {
    public final Activity activity;
    public final WebView webView;

    public WebBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new BigDataChromeClient(this));
        webView.setWebViewClient(new RequestCodes(this));
    }

    public void notifyState(int state) {
        // The state number is spliced into script text, and no result callback is passed, so
        // whatever the page returns is dropped.
        webView.evaluateJavascript("onAppStateChanged(" + state + ")", null);
    }
}
