/*
 * Performs GET requests with HttpURLConnection. fetch appends the request params as an encoded
 * query string, checks the status through connect and reads the whole body as UTF-8 text. execute
 * runs fetch on the executor from ExecutorHelper and posts either the body or the exception back
 * to the main looper for the callback. connect is also used by DownloadTask.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.callback.ActivityHolder;
import app.request.DownloadRequest;
import app.util.ExecutorHelper;

/**
 * GET请求：后台执行，结果在主线程交给回调（onSuccess：响应内容，onError：失败原因）
 */
public class HttpTask {
    public final DownloadRequest request;
    public final ActivityHolder callback;

    public HttpTask(DownloadRequest request, ActivityHolder callback) {
        this.request = request;
        this.callback = callback;
    }

    public void execute() {
        // The handler is bound to the main looper, so callbacks run on the UI thread whichever
        // thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ExecutorHelper.getInstance().getExecutor().execute(() -> {
            try {
                final String body = fetch();
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    public String fetch() throws IOException {
        StringBuilder url = new StringBuilder(request.url);
        if (request.params != null) {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = connect(request, url.toString());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 打开连接并检查响应码（2xx），失败时断开连接并抛出IOException
     */
    public static HttpURLConnection connect(DownloadRequest request, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            // getResponseCode sends the request, so a timeout or network error surfaces here as an
            // IOException.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            return connection;
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }
}
