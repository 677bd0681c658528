/*
 * Carries out the native side of the page bridge. dispatchAction turns an action number into work
 * and returns a new BridgeMessage reply; downloadAndInstallApk fetches the APK named in AppConfig.
 * Work that needs the UI is sent to MainActivity.messageHandler as Message codes, and reply fields
 * go into the returned map, which gets recode 1 at the end if no case set it. Downloads and Base64
 * saves run on other threads and keep a reference to the reply map, writing into it when they
 * fail.
 */
package app.jsbridge;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import net.mingxinyl10wmsa.android.R;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

import app.callback.ActivityHolder;
import app.common.FileHashUtils;
import app.text.StringUtils;
import app.config.AppConfig;
import app.downloader.DownloadTask;
import app.json.BridgeMessage;
import app.request.DownloadRequest;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.DeviceIdUtils;
import app.util.ExecutorHelper;
import app.util.ResourceStrings;
import app.wechat.WeChatApi;

@SuppressWarnings("all")
public class NativeBridge {
    /**
     * Reuses an APK already on disk when its MD5 matches AppConfig.apkMd5, otherwise deletes it
     * and downloads it again; each success path stores the path and hash in AppPrefs and sends
     * message 1, and missing config or a failed download sends message 3.
     */
    public static void downloadAndInstallApk() {
        MainActivity.activity.showDownloadProgress();
        // Above API 29 the app-specific external files directory is used; otherwise the shared
        // external storage root.
        String absolutePath = (Build.VERSION.SDK_INT > 29 ? MainActivity.activity.getExternalFilesDir(null) : Environment.getExternalStorageDirectory()).getAbsolutePath();
        if (TextUtils.isEmpty(AppConfig.apkUrl) || TextUtils.isEmpty(AppConfig.apkMd5)) {
            MainActivity.activity.messageHandler.sendEmptyMessage(3);
            return;
        }
        // The file name is the URL's last path segment, so "a/b/game.apk" gives "game.apk".
        String[] split = AppConfig.apkUrl.split("/");
        final File apkFile = new File(StringUtils.concat(absolutePath, "/", split[split.length - 1]));
        if (apkFile.exists()) {
            if (AppConfig.apkMd5.equals(FileHashUtils.md5(apkFile))) {
                AppPrefs.getInstance().putString("APK_FILE_NAME", apkFile.getAbsolutePath());
                AppPrefs.getInstance().putString("APK_FILE_MD5", FileHashUtils.md5(apkFile));
                MainActivity.activity.messageHandler.sendEmptyMessage(1);
                return;
            }
            // The Runnable is run at once on this thread, so the stale prefs entries and file are
            // removed before the new download starts.
            new Runnable() {
                @Override
                public void run() {
                    AppPrefs.getInstance().getPreferences().edit().remove("APK_FILE_NAME").apply();
                    AppPrefs.getInstance().getPreferences().edit().remove("APK_FILE_MD5").apply();
                    apkFile.delete();
                }
            }.run();
        }
        // onSuccess checks this path, so the download must be saved under the URL's last segment
        // inside saveDir for the check to pass.
        final String apkPath = StringUtils.concat(absolutePath, "/", split[split.length - 1]);
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.url = AppConfig.apkUrl;
        downloadRequest.saveDir = absolutePath;
        downloadRequest.connectTimeout = 6000;
        downloadRequest.readTimeout = 300000;
        ActivityHolder downloadListener = new ActivityHolder() {
            @Override
            public void onDownloading(long total, long current) {
                AppLog.instance.logWithTag("JSReceiver", "onDownloading: total =" + total + ",current =" + current + "ratio =" + ((current * 100) / total));
                Message obtain = Message.obtain();
                Bundle bundle = new Bundle();
                // Both sizes are divided by 1000 before going to the handler, e.g. a total of
                // 2500000 is sent as 2500.
                bundle.putLong("total", total / 1000);
                bundle.putLong("current", current / 1000);
                obtain.setData(bundle);
                obtain.what = 5;
                MainActivity.activity.messageHandler.sendMessage(obtain);
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.instance.logWithTag("JSReceiver", StringUtils.newBuilder("onFailed: throwable =").append(throwable.toString()).toString());
                MainActivity.activity.messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(Object result) {
                AppLog.instance.logWithTag("JSReceiver", "onSucceed: 下载完成");
                File downloadedFile = new File(apkPath);
                // A finished download counts only if the file exists and its MD5 matches;
                // otherwise message 3 carries the check_apk_md5_fail text as obj.
                if (downloadedFile.exists() && AppConfig.apkMd5.equals(FileHashUtils.md5(downloadedFile))) {
                    AppPrefs.getInstance().putString("APK_FILE_NAME", apkPath);
                    AppPrefs.getInstance().putString("APK_FILE_MD5", FileHashUtils.md5(downloadedFile));
                    MainActivity.activity.messageHandler.sendEmptyMessage(1);
                    return;
                }
                Message obtain = Message.obtain();
                obtain.obj = ResourceStrings.getString(MainActivity.activity, R.string.check_apk_md5_fail);
                obtain.what = 3;
                MainActivity.activity.messageHandler.sendMessage(obtain);
            }
        };

        new DownloadTask(downloadRequest, downloadListener).start();

    }


    /**
     * Runs on the caller's thread, the prompt handler in BigDataChromeClient, and builds a fresh
     * reply each call. Some cases have no break and run into the next, and recode is defaulted
     * only after the switch, so a case can leave it unset.
     */
    public static BridgeMessage dispatchAction(int action, BridgeMessage receiveData) {
        AppLog.instance.log("H5\u901a\u77e5Android\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
        AppLog.instance.log("H5通知Android data==" + receiveData + ", tyep =" + StringUtils.actionName(action));
        final BridgeMessage bridgeMessage = new BridgeMessage();
        boolean installed = true;
        switch (action) {
            case 1:
                bridgeMessage.map.put("recode", 1);
                bridgeMessage.map.put("os", "android");
                break;
            case 2: {
                // An empty version name is sent if the package lookup fails.
                String versionName = "";
                try {
                    versionName = MainActivity.activity.getPackageManager().getPackageInfo(MainActivity.activity.getPackageName(), 0).versionName;
                } catch (Exception e) {
                }
                bridgeMessage.map.put("versionDesc", versionName);
                break;
            }
            // Cases 3, 12, 4 and 5 have no break and run on into case 6, so each of them ends with
            // recode 0 and the not-installed info text.
            case 3:
            case 12:
                Objects.requireNonNull(WeChatApi.getInstance());
            case 4:
                Objects.requireNonNull(WeChatApi.getInstance());
            case 5: {
                WeChatApi weChatApi = WeChatApi.getInstance();
                receiveData.getString("text");
                receiveData.getIntValue("scene");
                Objects.requireNonNull(weChatApi);
            }
            case 6: {
                WeChatApi weChatApi = WeChatApi.getInstance();
                receiveData.getString("text");
                receiveData.getString("title");
                receiveData.getString("description");
                receiveData.getIntValue("scene");
                Objects.requireNonNull(weChatApi);
                bridgeMessage.map.put("recode", 0);
                bridgeMessage.map.put("info", "没有安装微信");
                break;
            }
            case 7:
                //关闭游戏
                System.exit(0);
                break;
            case 8:
                //悬浮球
                MainActivity.activity.floatServiceButton.setVisibility(View.GONE);
                break;
            case 9: {
                // deviceId stays null if reading it throws a SecurityException.
                String deviceId = null;
                int versionCode;
                try {
                    versionCode = MainActivity.activity.getPackageManager().getPackageInfo(MainActivity.activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                    // versionCode is reported as 0 when the package lookup fails.
                    versionCode = 0;
                }
                bridgeMessage.map.put("ChannelID", AppConfig.getChannelId());
                bridgeMessage.map.put("PlatFrom", "android");
                String androidId = AppUtils.getAndroidId();
                bridgeMessage.map.put("android_id", androidId);

                WifiManager wifiManager = (WifiManager) MainActivity.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String macAddress = wifiManager.getConnectionInfo().getMacAddress();
                // When the Wi-Fi manager gives no address, the eth0 file is tried and then wlan0,
                // keeping the first 17 characters, the length of a colon-separated address such as
                // AA:BB:CC:DD:EE:FF.
                if (TextUtils.isEmpty(macAddress)) {
                    try {
                        String eth0Address = new File("/sys/class/net/eth0/address").exists() ? AppUtils.readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17) : "";
                        macAddress = eth0Address;
                        if (TextUtils.isEmpty(eth0Address)) {
                            macAddress = AppUtils.readFile("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        macAddress = null;
                    }
                    // With no address found the fixed fallback string is sent; otherwise colons
                    // are removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                    if (TextUtils.isEmpty(macAddress)) {
                        macAddress = "1122334455";
                    } else {
                        macAddress = macAddress.replace(":", "");
                    }
                } else {
                    macAddress = macAddress.replace(":", "");
                }
                bridgeMessage.map.put("mac", macAddress);

                Context context = MainActivity.activity;
                try {
                    // From API 26 the IMEI of slot 0 is tried first, falling back to the
                    // android_id setting when it is empty; below 26 only android_id is read, and a
                    // null TelephonyManager leaves the value null.
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        deviceId = null;
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        deviceId = DeviceIdUtils.getImei(context, 0);
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = Settings.System.getString(context.getContentResolver(), "android_id");
                        }
                    } else {
                        deviceId = Settings.System.getString(context.getContentResolver(), "android_id");
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                bridgeMessage.map.put("imei", deviceId);
                bridgeMessage.map.put("ClientVersion", versionCode);
                bridgeMessage.map.put("mark", "");
                bridgeMessage.map.put("machineid", AppUtils.getDeviceId());
                bridgeMessage.map.put("deviceBrand", Build.BRAND);
                bridgeMessage.map.put("deviceName", Build.DEVICE);
                bridgeMessage.map.put("deviceModel", Build.MODEL);
                bridgeMessage.map.put("deviceVersion", Build.VERSION.RELEASE);
                break;
            }
            case 10:
                try {
                    // Only openBrowser=1 in the URL's query opens it in an outside viewer; any
                    // other value, or none, hands the URL to the handler as message 6. Any
                    // exception, such as a malformed URL, is logged and the reply keeps the
                    // default recode.
                    Map<String, String> queryParams = AppUtils.parseQuery(new URL(receiveData.getString("url")).getQuery());
                    if (!Objects.equals(queryParams.get("openBrowser"), "1")) {
                        Message obtain = Message.obtain();
                        obtain.obj = receiveData.getString("url");
                        obtain.what = 6;
                        MainActivity.activity.messageHandler.sendMessage(obtain);
                        break;
                    } else {
                        Uri parse = Uri.parse(receiveData.getString("url"));
                        Intent intent = new Intent("android.intent.action.VIEW", parse);
                        MainActivity.activity.startActivity(intent);
                        break;
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
            case 11: {
                // Installed packages are searched case-insensitively for either of the two listed
                // names; with no match the reply carries recode 0 and nothing is opened.
                List<PackageInfo> installedPackages = MainActivity.activity.getPackageManager().getInstalledPackages(0);
                installed = false;
                if (installedPackages != null) {
                    for (int index = 0; index < installedPackages.size(); index++) {
                        if (installedPackages.get(index).packageName.equalsIgnoreCase("com.tencent.qqlite") || installedPackages.get(index).packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                            installed = true;
                            break;
                        }
                    }
                }
                if (!installed) {
                    bridgeMessage.map.put("recode", 0);
                    bridgeMessage.map.put("info", "没有安装QQ");
                    break;
                } else {
                    // A clipboard of digits only opens a chat with that number through a VIEW URI;
                    // other text opens the app's splash activity. The pattern [0-9]* also matches
                    // an empty string, which is why emptiness is tested on its own.
                    String clipboardText = AppUtils.getClipboardText(MainActivity.activity).trim();
                    Pattern pattern = Pattern.compile("[0-9]*");
                    if (TextUtils.isEmpty(clipboardText) || !pattern.matcher(clipboardText).matches()) {
                        AppLog.instance.log("剪贴版的内容不是数字，打开qq界面， str =" + clipboardText);
                        ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.activity.startActivity(intent);
                        break;
                    } else {
                        AppLog.instance.log("剪贴版的内容全是数字，打开聊天界面， qq =" + clipboardText);
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + clipboardText + "&version=1&src_type=web&web_src=oicqzone.com"));
                        MainActivity.activity.startActivity(intent);
                        break;
                    }
                }
            }
            case 13:
                AppLog.instance.log(StringUtils.newBuilder("专享快付参数data =").append(receiveData.toJSONString()).toString());
                break;
            case 14: {
                String text = receiveData.getString("text");
                Context context = MainActivity.activity;
                // A null text leaves the clipboard as it was.
                if (text != null) {
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text.trim());
                    break;
                } else {
                    break;
                }
            }
            case 15: {
                String url = receiveData.getString("url");
                // A URL containing "base64" is treated as a data URI and decoded on the shared
                // executor; any other is downloaded into the external storage root under its last
                // path segment. A null url throws here and the prompt handler cancels the prompt.
                if (!url.contains("base64")) {
                    final String[] split = url.split("/");
                    final String fileName = split[split.length - 1];
                    DownloadRequest downloadRequest = new DownloadRequest();
                    downloadRequest.url = url;
                    downloadRequest.saveDir = Environment.getExternalStorageDirectory().getPath();
                    new DownloadTask(downloadRequest, new DownloadCallback(fileName, bridgeMessage)).start();
                    break;
                } else {
                    AppLog.instance.log("photo_url===" + url);
                    ExecutorHelper.getInstance().getExecutor().execute(new Base64PhotoSaver(url, bridgeMessage));
                    break;
                }
            }
            case 16: {
                Context context = MainActivity.activity;
                // installed started as true, so only a failed resolve of the payment scheme clears
                // it and yields recode 0.
                if (new Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startApp")).resolveActivity(context.getPackageManager()) == null) {
                    installed = false;
                }
                if (!installed) {
                    bridgeMessage.map.put("recode", 0);
                    bridgeMessage.map.put("info", "没有安装支付宝");
                    break;
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startApp"));
                    // The resolved component is set on the intent so it goes straight to the
                    // activity found above.
                    intent.setComponent(intent.resolveActivity(MainActivity.activity.getPackageManager()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.activity.startActivity(intent);
                    break;
                }
            }
            case 17: {
                AppLog.instance.log(StringUtils.newBuilder("浏览器打开网页 URL==").append(receiveData.getString("url")).toString());
                // The URL is opened as given; a null URL or one with no handling activity throws
                // out of this method to the prompt handler.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(receiveData.getString("url")));
                MainActivity.activity.startActivity(intent);
                break;
            }
        }
        // Any reply still without recode, including actions with no matching case, reports 1.
        if (bridgeMessage.get("recode") == null) {
            bridgeMessage.map.put("recode", 1);
        }
        AppLog.instance.logWithTag("JSReceiver", StringUtils.newBuilder("rdata ====:").append(bridgeMessage.toJSONString()).toString());
        return bridgeMessage;
    }
}
