/*
 * String helpers plus a fixed table of action names, which maps page action numbers to names for
 * logging.
 */
package app.text;

public class StringUtils {
    private static final String[] ACTION_NAMES = {"platform", "versionName", "wxLogin", "wxShareText", "wxShareTextScene",
            "wxShareWeb", "closeGame", "hideFloatButton", "deviceInfo", "openUrl", "openQQ", "wxShareImage",
            "quickPayLog", "copyText", "savePhoto", "openAlipay", "openBrowser"};

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * 页面的type（从0起）对应的dispatchAction动作（1..17）
     */
    public static int[] actionValues() {
        // A plain shift by one: type 0 maps to action 1 and type 16 to action 17. The array length
        // follows the name table.
        int[] actions = new int[ACTION_NAMES.length];
        for (int type = 0; type < actions.length; type++) {
            actions[type] = type + 1;
        }
        return actions;
    }

    /**
     * 动作的名称，用于日志
     */
    public static String actionName(int action) {
        // The valid range runs from 1 to the table length. For example, action 3 gives wxLogin,
        // while 0 or 18 fall back to their decimal text.
        return action >= 1 && action <= ACTION_NAMES.length ? ACTION_NAMES[action - 1] : String.valueOf(action);
    }
}
