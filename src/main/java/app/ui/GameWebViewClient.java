/*
 * WebView client for the game screen. When a page finishes, it stops the activity's loading
 * animation and hides the rl_loading view. On an SSL error it shows a tip dialog with the error
 * text, and both of its buttons cancel the request through SslErrorClickListener. The generic
 * error and request-interception callbacks pass straight through to WebViewClient.
 */
package app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.mingxinyl10wmsa.android.R;

import app.dialog.AlertDialogBuilder;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.ResourceStrings;
import brasalor.bwh5h5h5h5ngame.yule.GameActivity;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class GameWebViewClient extends WebViewClient {
    public final GameActivity activity;

    public GameWebViewClient(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        AppLog.instance.log("webview.onPageFinished......");
        // Works on the activity's instance field, not on the stored activity directly. animation
        // may be null, so it is stopped only when set, and the loading view is hidden either way.
        GameActivity gameActivity = this.activity.instance;
        AnimationDrawable animationDrawable = gameActivity.animation;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        gameActivity.findViewById(R.id.rl_loading).setVisibility(View.GONE);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The title, the button labels and the dialog's context all come from the static
        // MainActivity.activity, not from the game activity held by this client.
        String title = ResourceStrings.getString(MainActivity.activity, R.string.tip);
        String ok = ResourceStrings.getString(MainActivity.activity, R.string.ensure);
        String cancel = ResourceStrings.getString(MainActivity.activity, R.string.cancel);
        AlertDialogBuilder dialog = AlertDialogBuilder.create(MainActivity.activity, title, StringUtils.newBuilder("SslError: ").append(sslError.toString()).toString(), ok, cancel);
        // Both listeners call cancel on the same SslErrorHandler, so the positive button (kind 0)
        // and the negative button (kind 1) both cancel the request with the certificate error.
        dialog.positiveListener = new SslErrorClickListener(sslErrorHandler, 0);
        dialog.show();
        dialog.negativeListener = new SslErrorClickListener(sslErrorHandler, 1);
        dialog.show();
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }
}
