/*
 * An image with a down and an up button over it; each tap is reported to one optional
 * ButtonListener as a code, 0 for down and 1 for up. init inflates the layout, binds the three
 * views and only then wires the click listeners, since the buttons are null before binding.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ShadeImageWithTwoButtons extends FrameLayout {
    @BindView(2131296920)
    ImageView mImage;
    @BindView(2131296918)
    FrameLayout mDownButton;
    @BindView(2131296919)
    FrameLayout mUpButton;
    private ShadeImageWithTwoButtons.ButtonListener listener;

    public ShadeImageWithTwoButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void setupClickListeners() {
        this.mDownButton.setOnClickListener((view) -> {
            this.onDownClicked(view);
        });
        this.mUpButton.setOnClickListener((view) -> {
            this.onUpClicked(view);
        });
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(2131493019, this, true);
        ButterKnife.bind(this, this);
        this.setupClickListeners();
    }

    private void onDownClicked(View view) {
        if(this.listener != null) {
            this.listener.onButtonPressed(0);
        }

    }

    private void onUpClicked(View view) {
        if(this.listener != null) {
            this.listener.onButtonPressed(1);
        }

    }

    /**
     * Replaces any previous listener; null stops the reporting.
     */
    public void setListener(ShadeImageWithTwoButtons.ButtonListener buttonListener) {
        this.listener = buttonListener;
    }

    /**
     * Child views do not follow the parent's enabled flag, so both buttons are switched too, and
     * disabled buttons stop delivering clicks. The image is left as it is.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.mDownButton.setEnabled(enabled);
        this.mUpButton.setEnabled(enabled);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.mImage.setImageBitmap(bitmap);
    }

    public interface ButtonListener {
        void onButtonPressed(int button);
    }
}
