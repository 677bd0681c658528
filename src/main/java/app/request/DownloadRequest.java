/*
 * Describes a GET request or a download: URL, query params, target directory, and connect and read
 * timeouts in milliseconds.
 */
package app.request;

import java.util.Map;

/**
 * 请求/下载的内容
 */
public class DownloadRequest {
    public String url;
    public Map<String, Object> params;
    public String saveDir;
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
}
