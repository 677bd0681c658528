/*
 * Listens to a file download: on success the file under the external storage root with the given
 * name is passed to AppUtils.scanMediaFile, and on failure recode 0 and a failure message go into
 * the shared response.
 */
package app.jsbridge;

import android.os.Environment;

import java.io.File;

import app.callback.ActivityHolder;
import app.json.BridgeMessage;
import app.util.AppUtils;

public class DownloadCallback extends ActivityHolder {
    public final String fileName;
    public final BridgeMessage response;

    public DownloadCallback(String fileName, BridgeMessage receiveData) {
        this.fileName = fileName;
        this.response = receiveData;
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.response.map.put("recode", 0);
        this.response.map.put("info", "保存失败");
    }

    @Override
    public void onSuccess(Object result) {
        // The path rebuilt here must match where the download was saved: the external storage path
        // used as saveDir plus the URL's last segment.
        AppUtils.scanMediaFile(new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.fileName));
    }
}
