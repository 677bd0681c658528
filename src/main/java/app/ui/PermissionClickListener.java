/*
 * Dialog button handler for a permission prompt. Kind 0 opens the system application-details
 * settings page for this app. Any other kind posts message 2 to the activity's message handler.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.callback.ViewHandler;
import app.popup.DialogHandle;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public final class PermissionClickListener implements ViewHandler {
    public final int kind;
    public final MainActivity activity;

    public PermissionClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        if (this.kind != 0) {
            this.activity.messageHandler.sendEmptyMessage(2);
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI built from the app's own package name points the settings screen at
        // this app. Request code 1 identifies the return in onActivityResult.
        intent.setData(Uri.fromParts("package", this.activity.getApplicationContext().getPackageName(), null));
        this.activity.startActivityForResult(intent, 1);
        return false;
    }
}
