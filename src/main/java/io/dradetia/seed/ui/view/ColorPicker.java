/*
 * Hue picker: a LockingSeekbar drawn over a HueBarDrawable background, where the seekbar progress
 * is an index that HueBarDrawable converts to colors. setColor maps an HSL color to that index.
 * While the user drags, each change is reported as RGB to the changing listener, and on release
 * the final position is reported as HSL to the picked listener. setWaiting dims the view and
 * blocks input.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.dradetia.seed.R;

import app.navigation.HueBarDrawable;

public class ColorPicker extends FrameLayout {
    private static final String TAG = ColorPicker.class.getSimpleName();

    /**
     * Built from the background frame and the seekbar, and also used as the frame's background.
     */
    private HueBarDrawable mColorConverter;

    @BindView(R.id.color_picker_image)
    FrameLayout mColorBackground;
    @BindView(R.id.bulb_picker)
    LockingSeekbar mSeekbar;

    private OnColorChangingListener mChangingListener;
    private OnColorPickedListener mPickedListener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_color_picker, this, true);
        ButterKnife.bind(this, this);
        // Needs the bound views, so it must follow the bind call.
        mColorConverter = new HueBarDrawable(getContext(), mColorBackground, mSeekbar);
        mColorBackground.setBackground(mColorConverter);
        // Field initializers run before the constructor calls init, so mSeekBarListener is already
        // set here.
        mSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
    }

    public void setLockListeners(LockingSeekbar.SeekbarTouchStartListener startListener, LockingSeekbar.SeekbarTouchEndListener endListener) {
        mSeekbar.setListeners(startListener, endListener);
    }

    public void setColorListeners(OnColorPickedListener pickListener, OnColorChangingListener changingListener) {
        mPickedListener = pickListener;
        mChangingListener = changingListener;
    }

    public void setColor(double[] hsl) {
        // A programmatic progress change has fromUser set to false, so neither listener is told.
        mSeekbar.setProgress(HueBarDrawable.getIndexFromHsl(hsl));
    }

    public void setWaiting(boolean waiting) {
        // Alpha is 0.2 while waiting and 1.0 otherwise.
        setAlpha(waiting ? 0.2f : 1.0f);
        mSeekbar.setEnabled(!waiting);
    }

    SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "onProgressChanged: ");
            // Only user drags are reported; a null changing listener is allowed and skipped.
            if (fromUser && mChangingListener!=null)
                mChangingListener.onColorChanging(HueBarDrawable.getRgbForIndex(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStopTrackingTouch: ");
            if (mPickedListener!=null) {
                // Reads the final progress at release.
                mPickedListener.onColorPicked(HueBarDrawable.getHslForIndex(seekBar.getProgress()));
            }
        }
    };

    public interface OnColorPickedListener {
        void onColorPicked(double[] hsl);
    }

    public interface OnColorChangingListener {
        void onColorChanging(int rgb[]);
    }
}
