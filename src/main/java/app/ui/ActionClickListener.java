/*
 * Dialog button handler whose action is chosen by kind. Kind 0 dismisses the dialog and finishes
 * the game activity held by the target listener. Any other kind posts message 2 to the main
 * activity's message handler.
 */
package app.ui;

import android.view.View;

import app.callback.ViewHandler;
import app.popup.DialogHandle;
import brasalor.bwh5h5h5h5ngame.yule.GameActivity;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public final class ActionClickListener implements ViewHandler {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        if (this.kind == 0) {
            // target must be a GameActivity.ExitClickListener for kind 0 and a
            // MainActivity.UpdateListener otherwise, or the cast throws ClassCastException.
            GameActivity.ExitClickListener exitListener = (GameActivity.ExitClickListener) this.target;
            dialogHandle.dismiss();
            exitListener.activity.finish();
            return false;
        } else {
            ((MainActivity.UpdateListener) this.target).activity.messageHandler.sendEmptyMessage(2);
            return false;
        }
    }
}
