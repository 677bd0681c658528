/*
 * Static helpers for device identity, media scanning, clipboard reading, MIME lookup by extension,
 * query-string parsing and whole-file reading. Several reach the activity through the static
 * MainActivity.activity, which must be set before they run. getDeviceId works with AppPrefs to
 * keep a generated id stable across calls.
 */
package app.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class AppUtils {

    /**
     * get device'uuid
     * @return String
     */
    public static String getDeviceId(){
        // Prefers ANDROID_ID; if that is empty it reuses the "uuid" preference, and only when that
        // too is empty creates a random UUID and stores it, so later calls return the same value.
        String deviceId = getAndroidId();
        if(TextUtils.isEmpty(deviceId)){
            deviceId = AppPrefs.getInstance().getPreferences().getString("uuid", "");
            if(TextUtils.isEmpty(deviceId)){
                deviceId = UUID.randomUUID().toString();
                AppPrefs.getInstance().saveString("uuid", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 设备信息：品牌 型号 Android版本
     */
    public static String deviceInfo() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(MainActivity.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    public static void scanMediaFile(File file) {
        AppLog.shared.debug("Build.VERSION.SDK_INT==" + Build.VERSION.SDK_INT);
        AppLog.shared.debug("编译版本sdk版本高于21");
        //设置一个广播地址
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        //将路径和广播保存在Uri中
        Uri uri= Uri.fromFile(file);
        //传递Uri
        scanIntent.setData(uri);
        //发广播
        MainActivity.activity.sendBroadcast(scanIntent);
    }
    /**
     * Returns the clipboard text trimmed, or "" when the clipboard holds no text.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final CharSequence cp = cmb.getText();
        if (cp != null)
            return cp.toString().trim();
        return "";
    }

    /**
     * Uses the text after the last dot, compared case-sensitively: "lib.min.js" yields "js" and
     * application/javascript, while "A.PNG" or a name without a dot falls to
     * application/octet-stream.
     */
    public static String getMimeType(String url){
        String[] split = url.split("\\.");
        switch (split[split.length - 1]) {
            case "gif":
                return "image/gif";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            default:
                return "application/octet-stream";
        }
    }

    public static int defaultIndex = -1;

    /**
     * ?a=3&b=5&c=的参数转成map
     */
    public static Map<String, String> parseQuery(String query) {
        AppLog.shared.debugWithTag("query ==", query);
        Map<String, String> map = new HashMap<>();
        try {
            // Each pair is split on '=': "a=3&b=5&c=" gives a to 3, b to 5 and c to "" because
            // split drops the trailing empty part. A value containing '=' keeps only its first
            // piece, a repeated key keeps its last value, a leading '?' stays in the first key,
            // and a null query returns the empty map via the catch.
            String[] s = query.split("&");
            AppLog.shared.debug("params ==" + Arrays.toString(s));
            for (String str : s) {
                String[] a = str.split("=");
                map.put(a[0], a.length > 1 ? a[1] : "");
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return map;
        }
    }

    // 读文件
    public static String readFile(String name) throws IOException {
        // Reads in 1024-char chunks until read returns -1; any throwable, checked or not, leaves
        // through sneakyThrow unchanged.
        StringBuilder data = new StringBuilder(1000);
        try {
            BufferedReader br = new BufferedReader(new FileReader(name));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = br.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                data.append(readData);
            }
            br.close();
            String fileData = data.toString();
            return fileData;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...) to satisfy flow analysis.
        throw (T) thrown;
    }
}
