/*
 * Shrinks the activity's first content child to the visible window height while the soft keyboard
 * is up and restores it afterward. A global layout listener re-checks the visible frame on every
 * layout pass and changes the layout params only when that height differs from the last one seen.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class Loader {
    public View contentView;
    public int usableHeight;
    public FrameLayout.LayoutParams layoutParams;

    public Loader(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        AppLog.shared.debug("usableHeightNow =" + usableHeightNow);
        // usableHeight starts at 0, so the first pass always adjusts.
        if (usableHeightNow != usableHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            AppLog.shared.debug("heightDifference =" + heightDifference + ",usableHeightSansKeyboard =" + usableHeightSansKeyboard);
            // Example: root height 2000 and visible 1200 give a difference of 800, above the 500
            // threshold, so height becomes 1200; visible 1900 gives 100, so height resets to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                layoutParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
            usableHeight = usableHeightNow;
        }
    }
}
