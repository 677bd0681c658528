package app.ui;

import android.view.View;
import android.webkit.SslErrorHandler;

import app.callback.ViewHandler;
import app.jsbridge.RequestCodes;
import app.popup.DialogHandle;

public final class SslErrorClickListener implements ViewHandler {
    public final int kind;
    public final SslErrorHandler handler;

    public SslErrorClickListener(SslErrorHandler sslErrorHandler, int i) {
        this.kind = i;
        this.handler = sslErrorHandler;
    }

    @Override // app.callback.ViewHandler
    public final boolean handle(DialogHandle dialogHandle, View view) {
        switch (this.kind) {
            case 0:
                this.handler.cancel();
                return false;
            case 1:
                this.handler.cancel();
                return false;
            case 2:
                SslErrorHandler sslErrorHandler = this.handler;
                int i = RequestCodes.flag;
                sslErrorHandler.cancel();
                return false;
            default:
                SslErrorHandler sslErrorHandler2 = this.handler;
                int i2 = RequestCodes.flag;
                sslErrorHandler2.cancel();
                return false;
        }
    }
}
