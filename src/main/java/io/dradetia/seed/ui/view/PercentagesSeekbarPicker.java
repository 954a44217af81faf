/*
 * Wraps a LockingSeekbar and turns its changes into two callbacks. valueChangingListener hears
 * each progress step the user drags through, and valuePickedListener hears the final progress when
 * the touch is released. Touch start and end go straight to the seek bar's own listeners, and
 * setWaiting dims and disables the bar while a value is pending.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PercentagesSeekbarPicker extends FrameLayout {
    PercentagesSeekbarPicker.ValuePickedListener valuePickedListener;
    PercentagesSeekbarPicker.ValueChangingListener valueChangingListener;
    @BindView(2131296843)
    public LockingSeekbar mSeekbar;

    public PercentagesSeekbarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void setupSeekbarListener() {
        this.mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out programmatic changes: setValue(40) calls setProgress, which
                // arrives here with fromUser false and reaches no listener.
                if(fromUser && PercentagesSeekbarPicker.this.valueChangingListener != null) {
                    PercentagesSeekbarPicker.this.valueChangingListener.onValueChanging(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the progress at release time, which SeekBar has already kept within the
                // bar's range.
                if(PercentagesSeekbarPicker.this.valuePickedListener != null) {
                    PercentagesSeekbarPicker.this.valuePickedListener.onValuePicked(seekBar.getProgress());
                }

            }
        });
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(2131493017, this, true);
        ButterKnife.bind(this, this);
        this.setupSeekbarListener();
    }

    public void setOnValuePickedListener(PercentagesSeekbarPicker.ValuePickedListener valuePickedListener) {
        this.valuePickedListener = valuePickedListener;
    }

    /**
     * Hands the touch listeners to LockingSeekbar, which calls them from onTouchEvent
     * independently of the two callbacks above.
     */
    public void setSeekbarTouchListeners(LockingSeekbar.SeekbarTouchStartListener startListener, LockingSeekbar.SeekbarTouchEndListener endListener) {
        this.mSeekbar.setListeners(startListener, endListener);
    }

    /**
     * Replaces both listeners; passing null for either one silences that callback, since each call
     * site checks for null.
     */
    public void setListeners(PercentagesSeekbarPicker.ValuePickedListener valuePickedListener, PercentagesSeekbarPicker.ValueChangingListener valueChangingListener) {
        this.valuePickedListener = valuePickedListener;
        this.valueChangingListener = valueChangingListener;
    }

    public void setWaiting(boolean isWaiting) {
        this.setAlpha(isWaiting?0.2F:1.0F);
        this.mSeekbar.setEnabled(!isWaiting);
    }

    public void setValue(int seekValue) {
        this.mSeekbar.setProgress(seekValue);
    }

    public interface ValueChangingListener {
        void onValueChanging(int value);
    }

    public interface ValuePickedListener {
        void onValuePicked(int value);
    }
}
