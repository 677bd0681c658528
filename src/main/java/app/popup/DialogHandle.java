/*
 * Lets a dialog button handler close the dialog that called it.
 */
package app.popup;

public interface DialogHandle {
    void dismiss();
}
