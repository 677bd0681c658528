/*
 * Callback base class whose four hooks do nothing by default, so subclasses override only the
 * events they care about.
 */
package app.callback;

/**
 * 请求/下载任务的回调基类
 */
public abstract class ActivityHolder {
    public void onSuccess(Object result) {
    }

    public void onError(Throwable throwable) {
    }

    public void onFailure(Throwable throwable) {
    }

    public void onDownloading(long total, long current) {
    }
}
