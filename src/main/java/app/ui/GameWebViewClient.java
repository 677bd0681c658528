package app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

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
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        AppLog.instance.log("webview.onPageFinished......");
        GameActivity gameActivity = this.activity.instance;
        AnimationDrawable animationDrawable = gameActivity.animation;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        ((RelativeLayout) gameActivity.findViewById(R.id.rl_loading)).setVisibility(8);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        String str = ResourceStrings.getString(MainActivity.activity, R.string.tip);
        String str2 = ResourceStrings.getString(MainActivity.activity, R.string.ensure);
        String yes = ResourceStrings.getString(MainActivity.activity, R.string.cancel);
        AlertDialogBuilder k = AlertDialogBuilder.create(MainActivity.activity, str, StringUtils.newBuilder("SslError: ").append(sslError.toString()).toString(), str2, yes);
        SslErrorClickListener sslErrorClickListener = new SslErrorClickListener(sslErrorHandler, 0);
        k.positiveListener = sslErrorClickListener;
        k.show();
        SslErrorClickListener ssl = new SslErrorClickListener(sslErrorHandler, 1);
        k.negativeListener = ssl;
        k.show();
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        return super.shouldInterceptRequest(webView, str);
    }
}
