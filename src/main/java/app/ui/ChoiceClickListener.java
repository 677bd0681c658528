/*
 * Dialog button handlers where kind 0 only dismisses the dialog. Kinds 1, 2 and any other value
 * call NativeBridge.downloadAndInstallApk and leave the dialog open.
 */
package app.ui;

import android.view.View;

import app.callback.ViewHandler;
import app.jsbridge.NativeBridge;
import app.popup.DialogHandle;

public final class ChoiceClickListener implements ViewHandler {
    public final int kind;
    /**
     * Reusable instances, one per kind. Kind 0 dismisses, while kinds 1 and 2 both start the APK
     * download.
     */
    public static final ChoiceClickListener DISMISS_ACTION = new ChoiceClickListener(0);
    public static final ChoiceClickListener SETTINGS_ACTION = new ChoiceClickListener(1);
    public static final ChoiceClickListener DEFAULT_ACTION = new ChoiceClickListener(2);

    public ChoiceClickListener(int kind) {
        this.kind = kind;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        if (this.kind == 0) {
            dialogHandle.dismiss();
            return false;
        } else if (this.kind != 1) {
            NativeBridge.downloadAndInstallApk();
            return false;
        } else {
            NativeBridge.downloadAndInstallApk();
            return false;
        }
    }
}
