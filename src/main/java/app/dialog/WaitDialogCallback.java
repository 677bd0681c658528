/*
 * Dismiss listener tied to one WaitDialog. It clears the shared current reference only while
 * current still points to that dialog, so a newer dialog is left in place.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * 新进度框的监听：关闭后若仍是current则清除
 */
public class WaitDialogCallback implements DialogInterface.OnDismissListener {
    public final WaitDialog waitDialog;

    public WaitDialogCallback(WaitDialog waitDialog) {
        this.waitDialog = waitDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (WaitDialog.current == waitDialog) {
            WaitDialog.current = null;
        }
    }
}
