/*
 * Dialog button handler that holds a WebView SslErrorHandler. Every kind, including unknown
 * values, calls cancel. Whichever button is pressed, the connection with the certificate error is
 * refused, and kind only tells which button was bound.
 */
package app.ui;

import android.view.View;
import android.webkit.SslErrorHandler;

import app.callback.ViewHandler;
import app.popup.DialogHandle;

public final class SslErrorClickListener implements ViewHandler {
    public final int kind;
    public final SslErrorHandler handler;

    public SslErrorClickListener(SslErrorHandler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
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
                this.handler.cancel();
                return false;
            default:
                this.handler.cancel();
                return false;
        }
    }
}
