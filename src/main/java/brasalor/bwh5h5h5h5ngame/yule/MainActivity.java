/*
 * Starts the game shell: it hides the system bars, keeps landscape, and takes a channel id and
 * inviter code from stored preferences or, when either is missing, from JSON on the clipboard. On
 * the first resume it waits 500 ms, marks the channel as checked and fetches the platform config,
 * moving through the configured config URLs while the network is up. A good config fills
 * AppConfig, may ask to update the app, checks any cached APK against its stored MD5, and posts
 * message 2, whose handler builds the WebView address and creates the WebBridge. messageHandler is
 * the hub: message 1 opens the downloaded APK, 3 reports a download failure, 5 shows download
 * progress and 6 opens GameActivity. Resume, pause and the back key reach the page as bridge state
 * codes 3, 2 and 1.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import java.io.File;
import java.util.HashMap;

import net.mingxinyl10wmsa.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseActivity;

import brasalor.bwh5h5h5h5ngame.yule.ui.DragFloatActionButton;

import app.dialog.AlertDialogBuilder;
import app.dialog.WaitDialog;
import app.dialog.WaitDialogCallback;

import app.ui.ActionClickListener;
import app.ui.ChoiceClickListener;
import app.ui.MenuClickListener;
import app.ui.PermissionClickListener;

import app.jsbridge.NativeBridge;
import app.bridge.WebBridge;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ExecutorHelper;
import app.util.Loader;
import app.util.NetworkUtil;
import app.util.ResourceStrings;

import app.json.BridgeJson;
import app.json.BridgeMessage;

import app.callback.ActivityHolder;
import app.common.BridgeHolder;
import app.common.FileHashUtils;
import app.http.HttpTask;
import app.request.DownloadRequest;

public class MainActivity extends BaseActivity {
    /**
     * Static reference to the live activity, set in onCreate; the handler cases, listeners and
     * static helpers reach the screen through it, and it is not cleared on destroy.
     */
    public static MainActivity activity;
    public String logTag = MainActivity.class.getName();
    public boolean permissionChecked = false;   //标志：是否已经过了获取权限关卡
    public boolean channelChecked = false;      //标志：是否已经生成/获取了渠道号
    public boolean configLoaded = false;        //标志：是否已拉取配置文件
    /**
     * Cleared at the end of the first onResume, so the delayed channel and config work is
     * scheduled at most once per activity instance.
     */
    public boolean firstResume = true;          //只执行前两关
    public DragFloatActionButton floatServiceButton;
    /**
     * The no-argument Handler constructor binds to the thread that builds the activity, the main
     * thread, so every case below may touch views directly; message codes are BASE plus 1, 2, 3, 5
     * or 6.
     */
    public Handler messageHandler = new UpdateListener() {
        final static int BASE = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BASE + 1: {//打开apk

                    WaitDialog.dismissAll();

                    // Path written by the APK download code; the same key is cleared by the
                    // cached-APK check in requestConfig once that build is installed.
                    final String downloadAddrs = AppPrefs.getInstance().preferences().getString("APK_FILE_NAME", "");
                    File file = new File(downloadAddrs);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 24) {
                        //Android 7.0及以上通过FileProvider提供文件地址
                        Uri uri = FileProvider.getUriForFile(activity, "net.mingxinyl10wmsa.android.provider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
                    } else {
                        Uri uri = Uri.fromFile(file);
                        String name = file.getName();
                        // Takes the text after the last dot as the extension, e.g. "game.APK"
                        // gives "apk", which MimeTypeMap maps to the package MIME type; a name
                        // with no dot keeps the whole name.
                        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                    }
                    try {
                        // Request code 2 comes back in onActivityResult, which restarts
                        // download-and-install while AppConfig.needUpdate is set, so an update the
                        // user backs out of is offered again.
                        activity.startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String failMessage = ResourceStrings.get(activity, R.string.open_file_fail);
                        Toast.makeText(activity, failMessage, Toast.LENGTH_SHORT).show();
                    }

                    break;
                }

                case BASE + 2:
                    AppLog.instance.info("初始化webview..................checkChannelInfoFinish ="+channelChecked+permissionChecked+AppConfig.needUpdate);
                    // Message 2 is sent from onPermissionsGranted, from the delayed onResume task
                    // and after a config loads with no update pending; only a send made after both
                    // flags are true builds the page, so the earlier sends do nothing.
                    if (channelChecked && configLoaded) {
                        MainActivity.activity.hideSystemUi();
                        //初始化webview
                        webView = (WebView) findViewById(R.id.webView);
                        // Remote DevTools debugging is on only when the installed build carries
                        // the debuggable flag.
                        webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                        webView.setBackgroundColor(MainActivity.activity.getResources().getColor(R.color.black));
                        //拼接访问地址
                        try {
                            String webUrl = new JSONObject(AppConfig.configJson).getString("WebUrl");
                            int ac = AppConfig.getChannelId();
                            String fatherCode = AppPrefs.getInstance().preferences().getString("fatherQrCode", "");
                            int band_type = AppPrefs.getInstance().preferences().getInt("band_type", -1);
                            JSONObject jsonObject = new JSONObject(AppConfig.configJson);
                            String strApi = jsonObject.getString("ApiUrl");
                            // The whole config JSON is Base64-encoded with NO_WRAP so no line
                            // breaks appear, then URL-encoded because Base64 output can contain
                            // '+', '/' and '=', which have meaning in a query string.
                            String strBase64=java.net.URLEncoder.encode(android.util.Base64.encodeToString(AppConfig.configJson.getBytes(),android.util.Base64.NO_WRAP),"UTF-8");
                            AppLog.instance.debug("strBase64 =",strBase64);
                            // The query begins with the current time in seconds as a bare value
                            // with no key, so each launch asks for a distinct URL; the rest
                            // carries the run type, the platform id, the channel id, the device
                            // id, the API host, the inviter code and the encoded config.
                            webUrl +="?"+System.currentTimeMillis() / 1000+"&RunType=1"+"&plat_id=20866&channel_id=" + ac +"&uuid="+AppUtils.getDeviceId()+ "&host=" + strApi + "&invite=" + fatherCode+"&platformConfig="+strBase64;//直接传输本地拉去的配置文件
                            AppLog.instance.info("url ==" + webUrl);
                            webView.loadUrl(webUrl);
                            //初始化iWebViewBridge
                            BridgeHolder.bridge = new WebBridge(activity, webView);
                        } catch (Exception e) {
                            // A missing WebUrl or ApiUrl key or an encoding error lands here:
                            // webView is already assigned, but no page is loaded and no bridge is
                            // created.
                            e.printStackTrace();
                        }
                    }
                    break;
                case BASE + 3: {//apk下载失败
                    WaitDialog.dismissAll();

                    String message = ResourceStrings.get(activity, R.string.apk_download_fail);
                    // A non-null msg.obj replaces the default failure text with its own string.
                    if (msg.obj != null) {
                        message = msg.obj.toString();
                    }
                    String title = ResourceStrings.get(activity, R.string.tip);
                    String ok = ResourceStrings.get(activity, R.string.ensure);
                    String cancel = ResourceStrings.get(activity, R.string.cancel);
                    AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, title, message, ok, cancel);
                    dialog.positiveListener = ChoiceClickListener.SETTINGS_ACTION;
                    dialog.show();
                    dialog.negativeListener = new ActionClickListener(this, 1);
                    dialog.show();
                    break;
                }
                case BASE + 5: {//升级已下载的进度
                    Bundle b = msg.getData();
                    long t = b.getLong("total");//最终写入文件的大小
                    long c = b.getLong("current");//现在写入文件的大小
                    // Percent of bytes written, e.g. current 512 of total 2048 gives 51200 / 2048
                    // = 25, shown as the download text plus "25%"; total must not be zero.
                    int rate = (int) ((c * 100) / t);

                    String message = ResourceStrings.get(activity, R.string.download_advance);
                    message = message + rate + "%";
                    // Dialog lookup and update run under the WaitDialog class lock. When obtain
                    // returns null, the dialog already held in WaitDialog.current is updated in
                    // place with the new text; otherwise the returned dialog gets the text and is
                    // shown with the BaseDialog style.
                    synchronized (WaitDialog.class) {
                        WaitDialog waitDialog = WaitDialog.obtain(MainActivity.this);
                        WaitDialog current = WaitDialog.current;
                        current.listener = new AppConfig();
                        if (waitDialog == null) {
                            current.mode = 0;
                            current.refresh();
                            WaitDialog shown = WaitDialog.current;
                            shown.message = message;
                            shown.log("启动提示/等待框 -> " + shown.toString());
                            TextView messageView = shown.messageView;
                            if (messageView != null) {
                                messageView.setText(message);
                            }
                            shown.refresh();
                        } else {
                            waitDialog.message = message;
                            waitDialog.mode = 0;
                            waitDialog.log("启动提示/等待框 -> " + waitDialog.toString());
                            waitDialog.log("# showDialog");
                            waitDialog.showDialog(R.style.BaseDialog);
                            waitDialog.listener = new WaitDialogCallback(waitDialog);
                        }
                    }
                    break;
                }
                // msg.obj must hold the game URL string and must not be null; the case has no
                // break, so it falls through into default, which only breaks.
                case BASE + 6: {
                    AppLog.instance.debug("收到消息。。。跳转,url =",msg.obj.toString());
                    Intent tpIntent = new Intent(MainActivity.this, GameActivity.class);
                    tpIntent.putExtra("url",msg.obj.toString());
                    MainActivity.activity.startActivity(tpIntent);
                }
                default:
                    break;
            }
        }

    };
    /**
     * Shared WebView; it stays null until message 2 passes its gate and is set back to null in
     * onDestroy, and onResume and onPause check it before calling the bridge.
     */
    public static WebView webView;

    /**
     * messageHandler的类型：持有当前activity
     */
    public class UpdateListener extends Handler {
        /**
         * Inner-class field that gives the handler body an instance reference to the outer
         * activity under the name activity.
         */
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * 配置文件请求回调的类型：持有当前activity
     */
    public abstract class ConfigRetryListener extends ActivityHolder {
        /**
         * Gives the config callback in requestConfig the outer activity through this field, which
         * the callback's methods use for dialogs, system services and package lookups.
         */
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * 开始下载前显示进度框（0%）
     */
    public void showDownloadProgress() {
        // Only total is set to 1, so current reads as 0 in case 5, the rate works out to 0 * 100 /
        // 1 = 0, and the dialog opens at "0%" before any bytes arrive.
        Message msg = messageHandler.obtainMessage(5);
        msg.getData().putLong("total", 1);
        messageHandler.sendMessage(msg);
    }
    /**
     * Static video layer taken from the content view in onCreate.
     */
    public static FrameLayout videoContainer;//<--Video播放层


    public final void checkChannelFromClipboard() {
        final int ac = AppPrefs.getInstance().preferences().getInt("channelId", -1);
        final String fatherCode = AppPrefs.getInstance().preferences().getString("fatherQrCode", "");
        // -1 and an empty string are the defaults for absent values, so the clipboard is read only
        // when either the channel id or the inviter code has not been stored yet.
        if (ac == -1 || TextUtils.isEmpty(fatherCode)) {
            String bindData = AppUtils.getClipboardText(activity);
            AppLog.instance.info("获取的clipboardText ="+bindData);

            if (!TextUtils.isEmpty(bindData)) {

                AppLog.instance.debug(logTag, "checkChannelMd5 : bindData = " + bindData);

                try {
                    // The clipboard text is expected to be JSON with "pid", "channel" and "code"
                    // keys; text that does not parse falls to the catch below and nothing is
                    // stored.
                    BridgeMessage bridgeMessage = BridgeJson.parseObject(bindData);
                    String pid = bridgeMessage.getString("pid");
                    String channelId = bridgeMessage.getString("channel");
                    String fanQrCode = bridgeMessage.getString("code");
                    // pid must equal 20866, the same literal the page URL sends as plat_id; a
                    // missing or non-numeric pid or channel throws NumberFormatException, which
                    // the catch swallows.
                    if (Integer.parseInt(pid) == 20866 && !TextUtils.isEmpty(channelId)) {

                        AppPrefs.getInstance().preferences().edit().putInt("channelId", Integer.parseInt(channelId)).apply();
                        // Codes of four characters or fewer are ignored, e.g. "AB12" is dropped
                        // while "AB123" is stored.
                        if (!TextUtils.isEmpty(fanQrCode) && fanQrCode.length() > 4) {
                            AppPrefs.getInstance().putString("fatherQrCode", fanQrCode);//渠道号码 invitecode
                        }

                        // Clearing isFirst makes the delayed onResume task skip the clipboard on
                        // later launches.
                        AppPrefs.getInstance().preferences().edit().putBoolean("isFirst", false).apply();//首次绑定

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 地址轮循索引
     */
    public int configUrlIndex = 0;

    /**
     * 发送请求，获取游戏配置文件
     */
    public final void requestConfig() {
        AppLog.instance.info("configurls = "+AppConfig.getConfigUrls().toString());
        AppLog.instance.info("configurls.length = "+AppConfig.getConfigUrls().length);
        String cid = AppConfig.getChannelId()+"";
        // The first five characters of the channel id's decimal text become the platform id in the
        // path, e.g. channel 208661234 gives "20866"; an id whose text is shorter than five
        // characters makes substring throw.
        final String pid =cid.substring(0,5);
        //请求配置文件地址URL
        final String configUrl = AppConfig.getConfigUrls()[configUrlIndex] + "/api/plat/" + pid + "/config?" + (System.currentTimeMillis() / 1000);
        AppLog.instance.info( "拉去配置文件地址URL =" + configUrl);
        //请求参数
        requestParams = new HashMap();
        requestParams.put("app_type", 2);
        requestParams.put("channel_id", AppConfig.getChannelId());
        requestParams.put("device", AppUtils.deviceInfo());
        //封装请求内容对象
        DownloadRequest request = new DownloadRequest();
        request.url = configUrl;
        request.params = requestParams;
        //封装回调接口对象
        ActivityHolder callback = new ConfigRetryListener() {
            @Override
            public void onSuccess(Object o) {
                AppLog.instance.debug(logTag, "请求配置文件成功 o =" + o.toString());
                try {
                    JSONObject object = new JSONObject(o.toString());
                    // A reply counts as good only when status is present and equals 0 and a data
                    // member exists; anything else goes to onError, which may retry with the next
                    // URL.
                    if (!object.has("status") || object.getInt("status") != 0 || !object.has("data")) {
                        onError(new Throwable());
                    } else {
                        // The data object is kept as raw JSON text; message 2 reads WebUrl and
                        // ApiUrl from it again and sends all of it, Base64-encoded, to the page.
                        AppConfig.configJson = object.get("data").toString();
                        JSONObject data = new JSONObject(AppConfig.configJson);
                        AppConfig.webUrl = data.getString("WebUrl");
                        if (AppConfig.webUrl.contains("/")) {
                            AppConfig.webUrl = AppConfig.webUrl.substring(0, AppConfig.webUrl.lastIndexOf("/") + 1);
                            AppLog.instance.info("DataConfig.web_url===" + AppConfig.webUrl);
                        }
                        // getString throws when a key is missing, and the outer catch turns that
                        // into onError, after configJson and webUrl have already been replaced.
                        AppConfig.apkUrl = data.getString("AndroidApkUrl");
                        AppConfig.apkMd5 = data.getString("AndroidApkMD5");
                        AppConfig.serviceUrl = data.getString("cServer");
                        if(!TextUtils.isEmpty(AppConfig.serviceUrl)){
                            // The floating service button opens this address when clicked, so it
                            // is made visible only when an address was supplied.
                            floatServiceButton.setVisibility(View.VISIBLE);
                        }

                        // Set before the remaining keys are read, so an exception further down
                        // still leaves it true while onError runs its retry or dialog.
                        configLoaded = true;
                        //解析配置文件到配置类
                        JSONArray ja = data.getJSONArray("confighostList");
                        if (ja != null && ja.length() > 0) {
                            AppPrefs.getInstance().putString("confighostList_release", ja.toString());
                        }


                        if (data.has("DownLoadPageUrl")) {
                            String officialwebsite = data.getString("DownLoadPageUrl");
                            AppPrefs.getInstance().putString("OfficialWebsite", officialwebsite);
                        }


                        //检查更新
                        int oldVerCode = Integer.parseInt(data.getString("AndroidVersionCode"));//配置文件的最大版本号
                        // Fallback used only when the package lookup fails, so the update check
                        // then compares against 1000.
                        int verCode = 1000;
                        try {
                            PackageInfo info = activity.getApplicationContext()
                                    .getPackageManager()
                                    .getPackageInfo(activity.getPackageName(), 0);
                            verCode = info.versionCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A config code above the installed one, e.g. 12 against 11, sets
                        // needUpdate and shows the update prompt without sending message 2, so the
                        // page is not built on that path; otherwise message 2 builds it now.
                        if (oldVerCode > verCode) {
                            AppConfig.needUpdate = true;
                            String title = ResourceStrings.get(activity, R.string.tip);
                            String message = ResourceStrings.get(activity, R.string.update_app_tip);
                            String ok = ResourceStrings.get(activity, R.string.ensure);
                            String cancle = ResourceStrings.get(activity, R.string.cancel);

                            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, title, message, ok, cancle);
                            dialog.positiveListener = ChoiceClickListener.DEFAULT_ACTION;
                            dialog.show();
                            dialog.negativeListener = new MenuClickListener(this, 0);
                            dialog.show();
                        } else {
                            messageHandler.sendEmptyMessage(2);
                        }

                        // Runs on the executor so that hashing a cached APK file does not block
                        // the main thread.
                        ExecutorHelper.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                String localApkPath = AppPrefs.getInstance().preferences().getString("APK_FILE_NAME", "");
                                String md5 = AppPrefs.getInstance().preferences().getString("APK_FILE_MD5", "");
                                File file = new File(localApkPath);
                                if (file.exists() && file.isFile()) {//存在
                                    String localMd5 = FileHashUtils.md5(file);//获取
                                    // An MD5 that differs from the one stored at download time
                                    // means a partial or changed file, so only the file is deleted
                                    // here and both stored keys keep their values.
                                    if (!md5.equals(localMd5)) {//md5不一致删除
                                        file.delete();
                                    } else {//md5一致 检测版本号
                                        try {
                                            PackageInfo info;
                                            info = activity.getApplicationContext()
                                                    .getPackageManager()
                                                    .getPackageInfo(activity.getPackageName(), 0);
                                            String oldName = info.versionName;
                                            PackageManager pm = activity.getPackageManager();
                                            PackageInfo packageInfo = pm.getPackageArchiveInfo(localApkPath, PackageManager.GET_ACTIVITIES);
                                            String newName = packageInfo.versionName;
                                            // An archive whose versionName equals the installed
                                            // one has already been installed, so the file is
                                            // removed and both keys are cleared so message 1 and
                                            // the update code stop finding it.
                                            if (oldName.equals(newName)) {//版本相同则删除
                                                file.delete();
                                                AppPrefs.getInstance().putString("APK_FILE_NAME", "");
                                                AppPrefs.getInstance().putString("APK_FILE_MD5", "");
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.instance.debug(logTag, "获取配置文件异常：" + throwable);
                // Creates the shared NetworkUtil instance on first use, before the connectivity
                // check below.
                if (NetworkUtil.INSTANCE == null) {
                    NetworkUtil.INSTANCE = new NetworkUtil();
                }
                //检查网络是否可用
                boolean isConnected = false;
                // From API 23 the active network must report both the internet and the validated
                // capabilities to count as connected.
                if (Build.VERSION.SDK_INT >= 23) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        String capabilitiesText = "NetworkCapalbilities:" + capabilities.toString();
                        // The capabilities text is written to logcat only when the AppLog level is
                        // 4 or lower.
                        if (AppLog.instance.level <= 4) {
                            Log.d(AppLog.instance.tag + ":NetworkUtil", capabilitiesText);
                        }
                        isConnected = true;
                    }
                } else {
                    // Below API 23, a connected active network of Wi-Fi or mobile type counts as
                    // online, and other network types count as offline.
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                            isConnected = true;
                        }
                    }
                }
                if (isConnected) {
                    // With three config URLs, failures at indexes 0 and 1 retry the next one and a
                    // failure at index 2 shows the dialog; the index is never reset, so a later
                    // retry starts from the last URL.
                    if (configUrlIndex < AppConfig.getConfigUrls().length - 1) {
                        ++configUrlIndex;
                        requestConfig();
                    } else {


                        String title = ResourceStrings.get(activity, R.string.tip);
                        String message = ResourceStrings.get(activity, R.string.get_channel_config_fail);
                        String cancleDesc = ResourceStrings.get(activity, R.string.retry);
                        String okDesc = ResourceStrings.get(activity, R.string.reinstall_game);

                        // The retry text is passed in the positive slot and the reinstall text in
                        // the negative slot, handled by MenuClickListener codes 1 and 2.
                        AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, title, message, cancleDesc, okDesc);
                        dialog.positiveListener = new MenuClickListener(this, 1);
                        dialog.show();
                        dialog.negativeListener = new MenuClickListener(this, 2);
                        dialog.show();
                    }
                } else {
                    String title = ResourceStrings.get(activity, R.string.tip);
                    String message = ResourceStrings.get(activity, R.string.network_unuseable_retry_latter);
                    String okDesc = ResourceStrings.get(activity, R.string.ensure);

                    AlertDialogBuilder dialog;
                    // Dialog creation runs under the AlertDialogBuilder class lock; with the last
                    // two arguments null, the dialog has only the single confirm button wired to
                    // MenuClickListener code 3.
                    synchronized (AlertDialogBuilder.class) {
                        dialog = AlertDialogBuilder.build(activity, title, message, okDesc, null, null);
                    }
                    dialog.positiveListener = new MenuClickListener(this, 3);
                    dialog.show();
                }
            }
        };


        //封装请求
        HttpTask httpTask = new HttpTask(request, callback);

        //发送请求
        httpTask.execute();
    }

    public HashMap requestParams;


    //startup
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive flags are applied before the layout is set, and again on focus changes and
        // after each touch.
        hideSystemUi();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//默认横屏，跟随重力感应
        setContentView(R.layout.activity_main);
        // Must be set before anything that uses the static reference, which includes Loader and
        // onPermissionsGranted through checkChannelFromClipboard.
        activity = this;
        //保持常亮
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //
        AppConfig.needUpdate = false;
        new Loader(activity);
        //设置版本号
        TextView versionView = (TextView) findViewById(R.id.txt_version);
        String versionName;
        try {
            versionName = activity.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when the package lookup fails, shown as "v1.0".
            versionName = "1.0";
        }
        versionView.setText("v" + versionName);
        // Called directly, so no runtime permission request is made here; its message 2 does
        // nothing yet because configLoaded is still false.
        onPermissionsGranted();

        floatServiceButton = (DragFloatActionButton) findViewById(R.id.float_btn_kefu);
        floatServiceButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.instance.info("点击了悬浮客服按钮。。。。。。。。。。");
                        // Clicks do nothing until a config has supplied cServer, which is also
                        // what makes the button visible.
                        if(!TextUtils.isEmpty(AppConfig.serviceUrl)) {
                            Uri uri = Uri.parse(AppConfig.serviceUrl);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            MainActivity.activity.startActivity(intent);
                        }
                    }
                }
        );
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_main,null);
        // Taken from the content view set above, not from the separately inflated copy.
        videoContainer = (FrameLayout)findViewById(R.id.flVideoContainer);

    }

    /*监听返回键按下事件*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and reported to the page as state 1; no bridge means the key is simply
        // swallowed, and other keys return false without going through super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BridgeHolder.bridge != null) {
                BridgeHolder.bridge.notifyState(1);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The work is scheduled only on the first resume and only while the channel check or the
        // config load is still pending.
        if (firstResume && !(configLoaded && channelChecked)) {
            //延迟500毫秒检查渠道并拉取配置文件
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //第一次解析
                    boolean isFirst = AppPrefs.getInstance().preferences().getBoolean("isFirst", true);
                    if (isFirst) {
                        checkChannelFromClipboard();
                        int ac = AppPrefs.getInstance().preferences().getInt("channelId", -1);
                        String fatherCode = AppPrefs.getInstance().preferences().getString("fatherQrCode", "");
                        AppLog.instance.debug(logTag, "getInstall : ac = "+ac);
                        AppLog.instance.debug(logTag, "getInstall : code = "+fatherCode);
                        int band_type = AppPrefs.getInstance().preferences().getInt("band_type", -1);
                        AppLog.instance.debug(logTag, "getInstall : type = "+band_type);
                    }
                    // Marked done even when no channel was found, so the config request runs with
                    // whatever channel id AppConfig returns.
                    channelChecked = true;//告诉程序完成渠道验证
                    // Sent before requestConfig starts, so it builds the page only if a config was
                    // loaded earlier; the normal path is the send in the config success callback.
                    messageHandler.sendEmptyMessage(2);
                    requestConfig();
                }
            }, 500);
        }
        if (webView != null) {
            // State 3 means resumed; onPause sends 2 and the back key sends 1.
            BridgeHolder.bridge.notifyState(3);
            AppLog.instance.info("MainActivity.onResume.........");
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            AppLog.instance.info("MainActivity.onPause.........");
            BridgeHolder.bridge.notifyState(2);
        }
    }




    //申请权限内定义
    private static final int PERMISSION_REQUEST_CODE = 1; // 系统权限管理页面的参数
    /**
     * Reads the clipboard binding and marks the permission gate as passed, then sends message 2;
     * it is called from onCreate, from onRequestPermissionsResult and for request code 1 in
     * onActivityResult, and it returns true every time.
     */
    public boolean onPermissionsGranted(){
        checkChannelFromClipboard();
        permissionChecked = true;
        messageHandler.sendEmptyMessage(2);
        return true;
    }



    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.instance.info("MainActivity.onStop.........");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                boolean success = true;
                // 逐个检查申请的权限是否已被授权
                for (int n = 0;n < grantResults.length;n++) {
                    if (grantResults[n] == PackageManager.PERMISSION_DENIED) {
                        success = false;
                        // 那么接着判断，有没有打勾
                        if (Build.VERSION.SDK_INT < 23 || !activity.shouldShowRequestPermissionRationale(permissions[n])) {
                            // 此时直接弹出提示窗
                            String userName = "";
                            // READ_PHONE_STATE gets the phone-state label, and every other
                            // permission is reported with the SD-card label.
                            if(Manifest.permission.READ_PHONE_STATE.equals(permissions[n])){
                                userName = ResourceStrings.get(activity,R.string.phone_state_authority);//"设备" ;
                            }else{
                                userName = ResourceStrings.get(activity,R.string.sd_card_authority);//"SD卡" ;
                            }
                            String title = ResourceStrings.get(activity,R.string.tip);
                            String get = ResourceStrings.get(activity,R.string.get);
                            String getFail = ResourceStrings.get(activity,R.string.get_authority_fail);
                            String ok = ResourceStrings.get(activity,R.string.ensure);
                            String cancel = ResourceStrings.get(activity,R.string.cancel);
                            // Message text is the "get" prefix, then the permission label, then
                            // the failure suffix joined with no separators.
                            String text = get + userName + getFail;
                            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity,title,text,ok,cancel);
                            dialog.positiveListener = new PermissionClickListener(this,0);
                            dialog.show();
                            dialog.negativeListener = new PermissionClickListener(this,1);
                            dialog.show();
                        } else {
                            onPermissionsGranted();
                        }
                        break;
                    }
                }
                // 如果获取到允许的权限的话
                if (success) {
                    onPermissionsGranted();
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        AppLog.instance.debug(logTag, "onActivityResult: requestCode ===========" + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE://权限
                onPermissionsGranted();
                break;
            // Returned when the installer opened by message 1 finishes; while an update is still
            // required the download and install start again.
            case 2://apk
                if(AppConfig.needUpdate) {
                    NativeBridge.downloadAndInstallApk();
                }
                break;
            case 3://重新拉取配置文件
                // No break here, but the default that follows is empty.
                requestConfig();
            default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the status bar and landscape hides it; the onCreate request for sensor
        // landscape keeps most changes in landscape.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT://竖屏：显示状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏：全屏显示
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static WebView and bridge are released and nulled here, so later lifecycle calls
        // skip the bridge instead of reaching a destroyed view.
        if (webView != null) {
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            BridgeHolder.bridge = null;
        }
    }

    //隐藏虚拟按键，并且全屏
    public final void hideSystemUi() {
        Window window =getWindow();
        View decorView = window.getDecorView();
        // Hides the navigation and status bars and lays content out beneath them; IMMERSIVE_STICKY
        // lets a swipe show the bars for a moment without leaving full screen.
        int option =View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//防止点击屏幕,退出全屏
        decorView.setSystemUiVisibility(option);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The bars can come back after user interaction, so every touch-up reapplies the flags
        // before the event is passed on.
        if(event.getAction()==MotionEvent.ACTION_UP) {
            hideSystemUi();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs or other windows close, which can leave the bars visible, so
        // the flags are applied again.
        hideSystemUi();
    }

}
