/*
 * A TextView the user can drag. Once a touch moves past the system touch slop, the view enters
 * drag mode and follows the finger within its parent. A touch that never passes the slop counts as
 * a click on release.
 */
package brasalor.bwh5h5h5h5ngame.yule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 可拖动的悬浮按钮：拖动时跟随手指（不超出父布局），轻点时触发点击
 */
public class DragFloatActionButton extends TextView {
    private float lastX;
    private float lastY;
    private boolean dragging;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves; coordinates
                // relative to the view would shift with every move.
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 16 px, moving 6 px right and 8 px down (a distance of 10) still
                // counts as a tap. The start point is kept, so the distance keeps adding up until
                // it passes the slop.
                if (!dragging && Math.hypot(dx, dy) < slop) {
                    return true;
                }
                dragging = true;
                setPressed(false);
                View parent = (View) getParent();
                // Clamps x between 0 and the parent width minus the view width. For example, with
                // a parent of 1080 and a button of 120, x stays within 0 to 960; y is clamped the
                // same way below.
                setX(Math.max(0, Math.min(getX() + dx, parent.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(getY() + dy, parent.getHeight() - getHeight())));
                // Resetting the reference point makes each next move relative to this one, so
                // movement lost to clamping is not replayed later.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!dragging) {
                    // performClick fires the click listener only for taps, never at the end of a
                    // drag.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
