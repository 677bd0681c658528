/*
 * Keeps one WebBridge in a static field so other code can reach the page.
 */
package app.common;

import app.bridge.WebBridge;

public class BridgeHolder {
    /**
     * 当前游戏页面的桥（WebBridge）
     */
    public static WebBridge bridge;
}
