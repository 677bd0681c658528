package app.ui;

import android.view.View;

import app.callback.ViewHandler;
import app.jsbridge.NativeBridge;
import app.popup.DialogHandle;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public final class ChoiceClickListener implements ViewHandler {
    public final int kind;
    public static final ChoiceClickListener DISMISS_ACTION = new ChoiceClickListener(0);
    public static final ChoiceClickListener SETTINGS_ACTION = new ChoiceClickListener(1);
    public static final ChoiceClickListener DEFAULT_ACTION = new ChoiceClickListener(2);

    public ChoiceClickListener(int i) {
        this.kind = i;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        int i = this.kind;
        if (i == 0) {
            dialogHandle.dismiss();
            return false;
        } else if (i != 1) {
            NativeBridge.downloadAndInstallApk();
            return false;
        } else {
            int i2 = MainActivity.UpdateListener.status;
            NativeBridge.downloadAndInstallApk();
            return false;
        }
    }
}
