package app.ui;

import android.view.View;

import java.util.Objects;

import app.callback.ViewHandler;
import app.popup.DialogHandle;
import brasalor.bwh5h5h5h5ngame.yule.GameActivity;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public final class ActionClickListener implements ViewHandler {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        int i = this.kind;
        if (i == 0) {
            GameActivity.ExitClickListener aVar = (GameActivity.ExitClickListener) this.target;
            Objects.requireNonNull(aVar);
            dialogHandle.dismiss();
            aVar.activity.finish();
            return false;
        } else {
            ((MainActivity.UpdateListener) this.target).activity.messageHandler.sendEmptyMessage(2);
            return false;
        }
    }
}
