/*
 * Connects a CalibrationActivity to its layout. The constructor looks up each view by id under the
 * given root, stores it in the activity's package-private fields, and attaches click listeners
 * that forward to the activity's start, finish and replay handlers. unbind undoes all of this
 * exactly once by nulling the fields and detaching the listeners. The three button views are kept
 * here because unbind needs them to remove their listeners.
 */
package io.dradetia.seed;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

public class CalibrationActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private CalibrationActivity target;
    private View startButtonView;
    private View finishButtonView;
    private View replayButtonView;

    public CalibrationActivity_ViewBinding(CalibrationActivity target, View source) {
        this.target = target;

        // The quoted text names the field or method in the exception thrown when the id is missing
        // or the view has a different type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.calibration_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarProgress = Utils.findRequiredViewAsType(source, R.id.toolbar_progressBar, "field 'mToolbarProgress'", ProgressBar.class);
        target.mStepsContainer = Utils.findRequiredViewAsType(source, R.id.steps_container, "field 'mStepsContainer'", LinearLayout.class);
        target.mFirstTv = Utils.findRequiredViewAsType(source, R.id.first_tv, "field 'mFirstTv'", TextView.class);
        target.mSecondTv = Utils.findRequiredViewAsType(source, R.id.second_tv, "field 'mSecondTv'", TextView.class);
        target.mThirdTv = Utils.findRequiredViewAsType(source, R.id.third_tv, "field 'mThirdTv'", TextView.class);
        target.mInstructionImage = Utils.findRequiredViewAsType(source, R.id.instruction_image, "field 'mInstructionImage'", ImageView.class);
        // The start button is looked up once and serves as both the typed field and the click
        // source, so its description names both.
        startButtonView = Utils.findRequiredView(source, R.id.start_calibration_btn, "field 'mStartCalibrationBtn' and method 'startButtonClicked'");
        target.mStartCalibrationBtn = Utils.castView(startButtonView, R.id.start_calibration_btn, "field 'mStartCalibrationBtn'", Button.class);
        // Each press is forwarded through onSafeClick; the activity method then picks an action
        // from its current state.
        startButtonView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                target.startButtonClicked();
            }
        });
        target.mDescTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'mDescTv'", TextView.class);
        target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.calibration_main_layout, "field 'mMainLayout'", LinearLayout.class);
        target.mTestDeviceProgressBar = Utils.findRequiredViewAsType(source, R.id.test_device_progress_bar, "field 'mTestDeviceProgressBar'", ProgressBar.class);
        target.mHintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'mHintTv'", TextView.class);
        target.mHeaderTv = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeaderTv'", TextView.class);
        target.mFinishButtonsContainer = Utils.findRequiredViewAsType(source, R.id.finish_buttons_container, "field 'mFinishButtonsContainer'", LinearLayout.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.calibration_toolbar_title, "field 'mToolbarTitle'", TextView.class);
        // This button and the replay button have no activity field; they are bound only for their
        // click handlers.
        finishButtonView =
                Utils.findRequiredView(source, R.id.finish_compmlete_btn, "method 'finishButtonClicked'");
        finishButtonView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                target.finishButtonClicked();
            }
        });

        replayButtonView =
                Utils.findRequiredView(source, R.id.replay_calibration_btn, "method 'replayButtonClicked'");
        replayButtonView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                target.replayButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CalibrationActivity target = this.target;
        // A second call throws, so unbind may run only once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call fails the check above.
        this.target = null;

        // Nulls every bound field, so the activity must not touch its views after unbind.
        target.mToolbar = null;
        target.mToolbarProgress = null;
        target.mStepsContainer = null;
        target.mFirstTv = null;
        target.mSecondTv = null;
        target.mThirdTv = null;
        target.mInstructionImage = null;
        target.mStartCalibrationBtn = null;
        target.mDescTv = null;
        target.mMainLayout = null;
        target.mTestDeviceProgressBar = null;
        target.mHintTv = null;
        target.mHeaderTv = null;
        target.mFinishButtonsContainer = null;
        target.mToolbarTitle = null;

        // Removing the listeners drops the views' references to the anonymous classes that hold
        // the activity.
        startButtonView.setOnClickListener(null);
        startButtonView = null;
        finishButtonView.setOnClickListener(null);
        finishButtonView = null;
        replayButtonView.setOnClickListener(null);
        replayButtonView = null;
    }
}
