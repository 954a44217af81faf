/*
 * A seek bar that logs each touch action and tells optional listeners when a touch starts
 * (ACTION_DOWN) and when it ends by release or cancel, before the normal seek bar handling runs.
 * Moves are not reported, and unlike LockingLinearLayout there is no distance check.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class LockingSeekbar extends AppCompatSeekBar {
    private static final String TAG = "LockingSeekbar";
    LockingSeekbar.SeekbarTouchStartListener startListener;
    LockingSeekbar.SeekbarTouchEndListener endListener;

    public LockingSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListeners(LockingSeekbar.SeekbarTouchStartListener startListener, LockingSeekbar.SeekbarTouchEndListener endListener) {
        this.startListener = startListener;
        this.endListener = endListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: " + MotionEvent.actionToString(event.getAction()));
        if(event.getAction() == 0 && this.startListener != null) {
            this.startListener.onTouchStart();
        } else if(event.getAction() == 1 || event.getAction() == 3) {
            // Blank log lines separate one gesture from the next in the debug output.
            Log.d(TAG, "\n\n\n");
            if(this.endListener != null) {
                this.endListener.onTouchEnd();
            }
        }

        // Calling super keeps thumb dragging working; the listeners only observe the events.
        return super.onTouchEvent(event);
    }

    public interface SeekbarTouchEndListener {
        void onTouchEnd();
    }

    public interface SeekbarTouchStartListener {
        void onTouchStart();
    }
}
