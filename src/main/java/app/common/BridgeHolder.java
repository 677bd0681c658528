package app.common;

public class BridgeHolder {
    /**
     * 当前游戏页面的桥（WebBridge）
     */
    public static Object bridge;
}
