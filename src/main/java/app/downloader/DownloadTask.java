/*
 * Downloads one URL on a new thread into a file named after the URL's last path segment. Data is
 * written to a .part file first, which is renamed once the stream ends. Progress and the final
 * result reach the callback on that download thread, not the main thread.
 */
package app.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.callback.ActivityHolder;
import app.http.HttpTask;
import app.request.DownloadRequest;

/**
 * 下载文件到 saveDir/地址的最后一段：后台执行，回调onDownloading(总大小, 已下载)，再回调onSuccess(文件)或onFailure
 */
public class DownloadTask {
    public final DownloadRequest request;
    public final ActivityHolder callback;

    public DownloadTask(DownloadRequest request, ActivityHolder callback) {
        this.request = request;
        this.callback = callback;
    }

    public void start() {
        Thread thread = new Thread(() -> {
            try {
                // onSuccess receives the File. Any exception goes to onFailure, including an HTTP
                // status outside 2xx from connect or an exception thrown by onSuccess itself.
                callback.onSuccess(download());
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }, "download");
        thread.start();
    }

    public File download() throws IOException {
        String[] split = request.url.split("/");
        File file = new File(request.saveDir, split[split.length - 1]);
        File part = new File(request.saveDir, file.getName() + ".part");
        HttpURLConnection connection = HttpTask.connect(request, request.url);
        try {
            // This is -1 when the server sends no length, and that -1 is passed on to
            // onDownloading as total.
            long total = connection.getContentLengthLong();
            long current = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    // Called once per chunk of up to 8192 bytes on the download thread, so UI
                    // updates must be posted to the main thread.
                    callback.onDownloading(total, current);
                }
            }
            // Because renaming happens only after a full copy, the final name never holds a
            // partial file. A failed rename throws and leaves the .part file in place.
            if (!part.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
