package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Objects;

import app.callback.ViewHandler;
import app.popup.DialogHandle;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public final class PermissionClickListener implements ViewHandler {
    public final int kind;
    public final MainActivity activity;

    public PermissionClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        if (this.kind != 0) {
            this.activity.messageHandler.sendEmptyMessage(2);
            return false;
        }
        MainActivity mainActivity = this.activity;
        MainActivity mainActivity2 = MainActivity.activity;
        Objects.requireNonNull(mainActivity);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", mainActivity.getApplicationContext().getPackageName(), null));
        mainActivity.startActivityForResult(intent, 1);
        return false;
    }
}
