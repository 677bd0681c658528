/*
 * Click handler for a dialog button; returning true keeps the dialog open.
 */
package app.callback;

import android.view.View;

import app.popup.DialogHandle;

/**
 * 弹框按钮的点击处理，返回false时点击后关闭弹框
 */
public interface ViewHandler {
    boolean handle(DialogHandle dialogHandle, View view);
}
