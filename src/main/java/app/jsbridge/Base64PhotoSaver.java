/*
 * Decodes the Base64 part of a data URI and saves it as a JPEG named by the current millisecond
 * time, as a Runnable meant for a background executor. Above API level 30 the file goes into the
 * public DCIM directory and is registered through MediaScannerConnection; otherwise it goes to the
 * external storage root and is handed to AppUtils.scanMediaFile. An IOException while writing puts
 * recode 0 and a failure message into the shared response map.
 */
package app.jsbridge;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.json.BridgeMessage;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

import app.util.AppLog;
import app.util.AppUtils;

@SuppressWarnings("all")
public class Base64PhotoSaver implements Runnable {
    public final String imageData;
    public final BridgeMessage response;

    public Base64PhotoSaver(String imageData, BridgeMessage receiveData) {
        this.imageData = imageData;
        this.response = receiveData;
    }

    @Override
    public void run() {
        String fileName = System.currentTimeMillis() + ".jpg";
        try {
            // The payload is whatever follows the first comma, so "data:image/jpeg;base64,AAAA"
            // decodes "AAAA"; imageData must contain a comma.
            String[] split = this.imageData.split(",");
            byte[] decode = Base64.decode(split[1], Base64.DEFAULT);
            File saveFile;
            if (Build.VERSION.SDK_INT > 30) {
                saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
                try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
                    fileOutputStream.write(decode);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown so the outer catch records the failure in the response and the scan
                    // is never started.
                    throw e;
                }
                MediaScannerConnection.scanFile(MainActivity.activity, new String[]{saveFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        AppLog.instance.log("-------保存成功---------");
                    }
                });
                // Returning here keeps the pre-31 branch below from writing a second copy.
                return;
            }

            saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);

            try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
                fileOutputStream.write(decode);
            }

            AppLog.instance.log("file.leng===" + saveFile.length());
            AppUtils.scanMediaFile(saveFile);
        } catch (IOException e2) {
            e2.printStackTrace();
            this.response.map.put("recode", 0);
            this.response.map.put("info", "保存失败");
        }
    }
}
