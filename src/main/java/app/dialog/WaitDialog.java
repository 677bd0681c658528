/*
 * Manages a single progress dialog shared through the static current field. obtain refuses to
 * create a second one while one is showing. showDialog builds a Dialog around a padded TextView,
 * and refresh pushes message and mode into it. Callers set message, mode and listener, call
 * showDialog once, then call refresh after later changes.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.util.AppLog;

/**
 * 下载进度框：同一时间只显示一个（current）
 */
public class WaitDialog {
    public static WaitDialog current;

    public final Activity activity;
    public Dialog dialog;
    public TextView messageView;
    public String message;
    /**
     * 0：不可由用户取消
     */
    public int mode;
    public DialogInterface.OnDismissListener listener;

    public WaitDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 新建进度框并设为current；已有进度框显示时返回null，current不变
     */
    public static WaitDialog obtain(Activity activity) {
        // A current whose dialog was never shown, or has been dismissed, can be replaced; only a
        // visible one blocks, and the caller then gets null.
        if (current != null && current.dialog != null && current.dialog.isShowing()) {
            return null;
        }
        current = new WaitDialog(activity);
        return current;
    }

    /**
     * 关闭显示中的进度框
     */
    public static void dismissAll() {
        // current is cleared before dismissing, so a dismiss listener that compares against
        // current already finds it cleared.
        WaitDialog shown = current;
        current = null;
        if (shown != null && shown.dialog != null) {
            shown.dialog.dismiss();
        }
    }

    public void showDialog(int style) {
        messageView = new TextView(activity);
        // Converts 24 dp to pixels; at density 2.0 the padding is 48 px, and the cast drops any
        // fraction.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        dialog = new Dialog(activity, style);
        dialog.setContentView(messageView);
        // listener is read when the dialog is dismissed, not captured now, so it can be set or
        // changed after showDialog.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
        refresh();
    }

    /**
     * 按message和mode刷新并显示
     */
    public void refresh() {
        // Before showDialog there is no view yet, so changes to message and mode stay only in the
        // fields.
        if (dialog == null) {
            return;
        }
        // Any nonzero mode lets the user cancel with the back key.
        dialog.setCancelable(mode != 0);
        messageView.setText(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void log(String msg) {
        AppLog.instance.debugWithTag("WaitDialog", msg);
    }

    @Override
    public String toString() {
        return "WaitDialog{mode=" + mode + ", message=" + message + ", showing=" + (dialog != null && dialog.isShowing()) + "}";
    }
}
