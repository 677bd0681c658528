/*
 * Serves page requests from the app's bundled assets when their URL begins with AppConfig.webUrl
 * and names a file with a dot, and otherwise leaves them to the WebView's normal network loading.
 * Both shouldInterceptRequest overloads route through interceptAssetRequest, where null means fall
 * back to the network. After a page finishes, a HideLoadingTask is posted two seconds later, and
 * SSL errors are shown in a confirm dialog. Every callback reaches the activity through the static
 * MainActivity.activity, so it must be set before the WebView loads anything.
 */
package app.jsbridge;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.WebBridge;
import app.config.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.ui.HideLoadingTask;
import app.ui.SslErrorClickListener;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.ResourceStrings;

import java.io.IOException;

import net.mingxinyl10wmsa.android.R;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class RequestCodes extends WebViewClient {
    public static final int flag = 0;

    public RequestCodes(WebBridge manager) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppLog.shared.debug("webview.onPageFinished.............");
        MainActivity mainActivity = MainActivity.activity;
        mainActivity.messageHandler.postDelayed(new HideLoadingTask(mainActivity), 2000);
    }

    /**
     * Does not call super, whose default cancels the load; the SslErrorHandler is instead handed
     * to the dialog's button listeners, which decide whether the load goes on.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Context context = MainActivity.activity;
        String title = ResourceStrings.getString(context, R.string.tip);
        String positive = ResourceStrings.getString(context, R.string.ensure);
        String negative = ResourceStrings.getString(context, R.string.cancel);
        String msg = "SslError: " + error.toString();
        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create(MainActivity.activity, title, msg, positive, negative);
        alertDialogBuilder.positiveListener = new SslErrorClickListener(handler, 2);
        alertDialogBuilder.show();
        alertDialogBuilder.negativeListener = new SslErrorClickListener(handler, 3);
        alertDialogBuilder.show();
    }

    /**
     * Maps a URL under AppConfig.webUrl to an asset path by dropping the prefix and anything from
     * the first '?' or '#'. Example: suffix "img/a.png?v=1#top" has '?' at 9 and '#' at 13, so the
     * path becomes "img/a.png". Paths without a dot are not opened, and a missing asset makes
     * AssetManager.open throw IOException; both cases, and URLs outside the prefix, return null.
     */
    public WebResourceResponse interceptAssetRequest(String url) {
        int prefixLength = AppConfig.webUrl.length();
        // The length check rules out a URL equal to the prefix, which would leave an empty asset
        // path.
        if (url.length() > prefixLength && url.startsWith(AppConfig.webUrl)) {
            String assetsUrl = url.substring(prefixLength);
            int index1 = assetsUrl.indexOf('?');
            int index2 = assetsUrl.indexOf('#');
            // Picks the earlier of the two marks, or -1 when neither appears; a negative index
            // defers to the other one.
            int firstIndex = index1 < 0 ? index2 : (index2 < 0 ? index1 : Math.min(index1, index2));
            if (firstIndex >= 0) {
                assetsUrl = assetsUrl.substring(0, firstIndex);
            }
            try {
                if (assetsUrl.contains(".")) {
                    AppLog.shared.debugWithTag("shouldInterceptRequest", "shouldInterceptRequest: assets_url =" + assetsUrl);
                    // The MIME type comes from the path's last extension, and the charset is fixed
                    // to utf-8.
                    WebResourceResponse response = new WebResourceResponse(AppUtils.getMimeType(assetsUrl), "utf-8", MainActivity.activity.getAssets()
                            .open(assetsUrl));
                    return response;
                }
            } catch (IOException e) {
                // 本地不存在资源会跑这里来
            }
        }
        String msg = "使用服务器资源shouldInterceptRequest: url 2 =" + url;
        AppLog.shared.debugWithTag("shouldInterceptRequest", msg);
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * WebView calls this off the UI thread, so interceptAssetRequest and its asset opening run
     * there too.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse resourceResponse = interceptAssetRequest(request.getUrl().toString());
        if (resourceResponse != null) {
            String msg = "shouldInterceptRequest使用本地资源: url  =" + request.getUrl().toString();
            AppLog.shared.debugWithTag("shouldInterceptRequest", msg);
            return resourceResponse;
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * String-based overload for older API levels; it uses the same asset lookup, so both overloads
     * resolve URLs alike.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse resourceResponse = interceptAssetRequest(url);
        if (resourceResponse != null) {
            return resourceResponse;
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }
}
