/*
 * Wraps a non-cancelable AlertDialog whose buttons get null listeners at build time. Real click
 * handlers are attached in show(), once the buttons exist. A click runs that button's ViewHandler,
 * and the dialog closes unless the handler returns true. A button with no handler simply closes
 * the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import app.callback.ViewHandler;
import app.popup.DialogHandle;

/**
 * 提示框：按钮点击交给positiveListener / negativeListener处理
 */
public class AlertDialogBuilder implements DialogHandle {
    public final AlertDialog dialog;
    public ViewHandler positiveListener;
    public ViewHandler negativeListener;

    public AlertDialogBuilder(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 两个按钮的提示框
     */
    public static AlertDialogBuilder create(Context context, String title, String message, String ok, String cancel) {
        return build(context, title, message, ok, cancel, null);
    }

    /**
     * 提示框，按钮文字为null时不显示该按钮
     */
    public static AlertDialogBuilder build(Context context, String title, String message, String ok, String cancel, ViewHandler positiveListener) {
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only a button or code can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
        if (ok != null) {
            // The null listener is only a placeholder. The button view exists after show(), where
            // bind replaces its click listener and so bypasses the default auto-dismiss.
            builder.setPositiveButton(ok, null);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(builder.create());
        // negativeListener stays null here, so the negative button just closes the dialog unless a
        // caller sets a handler before show().
        dialogBuilder.positiveListener = positiveListener;
        return dialogBuilder;
    }

    /**
     * 显示提示框；已显示时重新绑定按钮的处理
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Binding has to come after dialog.show(), because getButton returns null until the dialog
        // is shown and bind skips null buttons.
        bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private void bind(int which, final ViewHandler handler) {
        Button button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(view -> {
                // A null handler or a false result dismisses the dialog; a true result leaves it
                // open.
                if (handler == null || !handler.handle(this, view)) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
