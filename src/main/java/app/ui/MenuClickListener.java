/*
 * Dialog button handler for MainActivity's config-retry prompt, with the action chosen by kind.
 * Kind 0 posts message 2 to the activity's handler. Kind 2 opens the saved OfficialWebsite URL, or
 * retries when none is saved. Kind 1 and any other kind restart the config request.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.callback.ViewHandler;
import app.popup.DialogHandle;
import app.util.AppPrefs;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public final class MenuClickListener implements ViewHandler {
    public final int kind;
    public final MainActivity.ConfigRetryListener menu;

    public MenuClickListener(MainActivity.ConfigRetryListener menu, int kind) {
        this.kind = kind;
        this.menu = menu;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        switch (this.kind) {
            case 0:
                this.menu.activity.messageHandler.sendEmptyMessage(2);
                return false;
            case 1: {
                MainActivity mainActivity = this.menu.activity;
                // configUrlIndex is reset to 0 before requestConfig, so every retry starts from
                // index 0. The same two steps repeat in the kind 2 fallback and the default case.
                mainActivity.configUrlIndex = 0;
                mainActivity.requestConfig();
                return false;
            }
            case 2:
                // The empty default makes a missing key act like an empty value, which takes the
                // retry branch. Request code 3 marks the browser's return in onActivityResult.
                String officialWebsite = AppPrefs.getInstance().getPreferences().getString("OfficialWebsite", "");
                if (!TextUtils.isEmpty(officialWebsite)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(officialWebsite));
                    MainActivity.activity.startActivityForResult(intent, 3);
                } else {
                    MainActivity mainActivity = this.menu.activity;
                    mainActivity.configUrlIndex = 0;
                    mainActivity.requestConfig();
                }
                return false;
            default: {
                MainActivity mainActivity = this.menu.activity;
                mainActivity.configUrlIndex = 0;
                mainActivity.requestConfig();
                return false;
            }
        }
    }
}
