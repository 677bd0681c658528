package app.wechat;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service that is not part of this program):
 * it only gives the instance that the page bridge asks for; WeChat counts as not installed.
 */
public class WeChatApi {
    /**
     * Public and non-final, so it can be replaced; getInstance returns whatever is set.
     */
    public static WeChatApi instance = new WeChatApi();

    public static WeChatApi getInstance() {
        return instance;
    }
}
