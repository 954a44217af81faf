/*
 * A LinearLayout that reports the start and end of a touch to two optional listeners, while
 * passing every event on to the standard handling. The end listener fires on release, on cancel,
 * and on any move that strays more than 10 pixels horizontally from where the touch went down.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LockingLinearLayout extends LinearLayout {
    LockingLinearLayout.TouchStartListener startListener;
    LockingLinearLayout.TouchEndListener endListener;
    private float downX;

    public LockingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Horizontal movement beyond 10px since the touch went down
    private boolean exceedsTouchSlop(float x) {
        float distance = Math.abs(this.downX - x);
        return distance > 10.0F;
    }

    private void notifyStart() {
        if(this.startListener != null) {
            this.startListener.onTouchStart();
        }

    }

    private void notifyEnd() {
        if(this.endListener != null) {
            this.endListener.onTouchEnd();
        }

    }

    public void setListeners(LockingLinearLayout.TouchStartListener startListener, LockingLinearLayout.TouchEndListener endListener) {
        this.startListener = startListener;
        this.endListener = endListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN: remember the start x for the slop check and announce the start.
        if(event.getAction() == 0) {
            this.downX = event.getX();
            this.notifyStart();
        } else if(event.getAction() != 1 && event.getAction() != 3) {
            // Action 2 is ACTION_MOVE. The end callback fires on every move past the slop, not
            // only the first: after a down at x=100, moves to 112 and then 115 each call
            // notifyEnd.
            if(event.getAction() == 2 && this.exceedsTouchSlop(event.getX())) {
                this.notifyEnd();
            }
        } else {
            // Reached for actions 1 (ACTION_UP) and 3 (ACTION_CANCEL), which both end the touch.
            this.notifyEnd();
        }

        return super.onTouchEvent(event);
    }

    public interface TouchEndListener {
        void onTouchEnd();
    }

    public interface TouchStartListener {
        void onTouchStart();
    }
}
