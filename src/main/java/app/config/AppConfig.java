/*
 * Holds the platform config in static fields that other code fills in. It resolves two settings
 * with fallbacks: the channel id and the list of config host URLs. Each comes from saved
 * preferences when present and from app resources otherwise. It also serves as a dismiss listener
 * that clears the current wait dialog.
 */
package app.config;

import android.content.DialogInterface;
import android.text.TextUtils;

import net.mingxinyl10wmsa.android.R;

import org.json.JSONArray;

import app.dialog.WaitDialog;
import app.util.AppPrefs;

/**
 * 平台配置：拉取的配置文件内容及渠道号、配置地址列表
 */
public class AppConfig implements DialogInterface.OnDismissListener {
    public static boolean needUpdate;
    public static String configJson;
    /**
     * 游戏页面所在目录，该目录下的资源可由assets提供
     */
    public static String webUrl;
    public static String apkUrl;
    public static String apkMd5;
    public static String serviceUrl;

    /**
     * 渠道号：已绑定的渠道，否则为内置渠道
     */
    public static int getChannelId() {
        // -1 marks "no saved channel", so a saved value of -1 cannot be told apart from none.
        int channelId = AppPrefs.getInstance().getPreferences().getInt("channelId", -1);
        if (channelId != -1) {
            return channelId;
        }
        return AppPrefs.getInstance().context.getResources().getInteger(R.integer.channel_id);
    }

    /**
     * 配置地址列表：上次配置文件保存的列表，否则为内置列表
     */
    public static String[] getConfigUrls() {
        String saved = AppPrefs.getInstance().getPreferences().getString("confighostList_release", "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                // Malformed JSON throws here, is logged, and falls through to the built-in list.
                // An empty saved array falls through as well.
                JSONArray hosts = new JSONArray(saved);
                String[] urls = new String[hosts.length()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = hosts.getString(i);
                }
                if (urls.length > 0) {
                    return urls;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AppPrefs.getInstance().context.getResources().getStringArray(R.array.config_hosts);
    }

    /**
     * 显示中的进度框关闭后不再是当前框
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears current whichever dialog was dismissed; unlike WaitDialogCallback, it does not
        // compare the dismissed dialog with current.
        WaitDialog.current = null;
    }
}
