/*
 * Shows a device calibration flow driven by a CalibrationPresenter built with the device id read
 * from the launching intent. The presenter pushes CalibrationState values into onStateChanged.
 * That method stores the state and reconfigures one shared set of views for the waiting,
 * device-test, down, up or finished screen. Button presses go back to the presenter as integer
 * action codes, and the start button's code is picked from the stored state. The presenter starts
 * in onResume and stops in onPause, so it runs only while the screen is in the foreground.
 */
package io.dradetia.seed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.calibrationui.CalibrationController;
import app.calibrationui.CalibrationView;

import app.devicecontrol.CalibrationPresenter;

import app.navigation.CalibrationNavigation;
import app.navigation.StatusBarStyler;

import calibration.CalibrationState;

public class CalibrationActivity extends androidx.appcompat.app.AppCompatActivity implements CalibrationView {

    @BindView(R.id.calibration_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_progressBar)
    ProgressBar mToolbarProgress;
    @BindView(R.id.steps_container)
    LinearLayout mStepsContainer;
    @BindView(R.id.first_tv)
    TextView mFirstTv;
    @BindView(R.id.second_tv)
    TextView mSecondTv;
    @BindView(R.id.third_tv)
    TextView mThirdTv;
    @BindView(R.id.instruction_image)
    ImageView mInstructionImage;
    @BindView(R.id.start_calibration_btn)
    Button mStartCalibrationBtn;
    @BindView(R.id.description_tv)
    TextView mDescTv;
    @BindView(R.id.calibration_main_layout)
    LinearLayout mMainLayout;
    @BindView(R.id.test_device_progress_bar)
    ProgressBar mTestDeviceProgressBar;
    @BindView(R.id.hint_tv)
    TextView mHintTv;
    @BindView(R.id.header)
    TextView mHeaderTv;
    @BindView(R.id.finish_buttons_container)
    LinearLayout mFinishButtonsContainer;
    @BindView(R.id.calibration_toolbar_title)
    TextView mToolbarTitle;
    /**
     * Created in onCreate and used by the lifecycle callbacks and every click handler; it is never
     * replaced afterwards.
     */
    private CalibrationController calibrationController;
    private String deviceId;
    private String title;
    private int stepDelayMs = 400;
    /**
     * Null until the first onStateChanged call; startButtonClicked reads it.
     */
    private CalibrationState state;

    private void initController() {
        calibrationController = new CalibrationPresenter(this, deviceId);
    }

    /**
     * Clears the other two step labels first, so exactly one of the three is selected.
     */
    private void selectStep(TextView stepTv) {
        clearStepSelection();
        stepTv.setSelected(true);
    }

    private void readIntentExtras() {
        // Either value is null if the intent lacks that extra; deviceId goes to the presenter and
        // title goes to the toolbar.
        deviceId = getIntent().getStringExtra(CalibrationNavigation.extraMacAddress);
        title = getIntent().getStringExtra(CalibrationNavigation.extraName);
    }

    private void clearStepSelection() {
        mFirstTv.setSelected(false);
        mSecondTv.setSelected(false);
        mThirdTv.setSelected(false);
    }

    /**
     * The title text goes into mToolbarTitle, and only when getSupportActionBar() returns non-null.
     */
    private void setupToolbar() {
        mToolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbarTitle.setText(title);
            mToolbarTitle.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
    }

    private void showCalibrateDownStep() {
        selectStep(mSecondTv);
        mDescTv.setText(getString(R.string.calibrate_step_2_description));
        mInstructionImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.calibrate_step_down));
        mStartCalibrationBtn.setText(getString(R.string.calibrate_step_2_op_button));
        mStartCalibrationBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the third step label and shows the button again for the next action.
     */
    private void showCalibrateUpStep() {
        selectStep(mThirdTv);
        mDescTv.setText(getString(R.string.calibrate_step_3_description));
        mInstructionImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.calibrate_step_up));
        mStartCalibrationBtn.setText(getString(R.string.calibrate_step_2_op_button));
        mStartCalibrationBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the step list and the start button and reveals the header and finish buttons;
     * showDeviceTestState reverses this.
     */
    private void showFinishedState() {
        mStepsContainer.setVisibility(View.GONE);
        mHeaderTv.setVisibility(View.VISIBLE);
        mFinishButtonsContainer.setVisibility(View.VISIBLE);
        mStartCalibrationBtn.setVisibility(View.GONE);
        mDescTv.setText(getString(R.string.calibrate_finished_description));
        mHintTv.setVisibility(View.GONE);
        mInstructionImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.calibrate_finished));
    }

    /**
     * Changes only these views; the selected step, the step container and the header keep whatever
     * the previous state left.
     */
    private void showWaitForStartState() {
        mDescTv.setText(getString(R.string.calibrate_first_step_description));
        mTestDeviceProgressBar.setVisibility(View.GONE);
        mStartCalibrationBtn.setVisibility(View.VISIBLE);
        mHintTv.setVisibility(View.VISIBLE);
        mStartCalibrationBtn.setText(getString(R.string.calibrate_step_start_button));
    }

    /**
     * Hides the start button, so in this state startButtonClicked cannot be reached through it.
     */
    private void showDeviceTestState() {
        selectStep(mFirstTv);
        mStepsContainer.setVisibility(View.VISIBLE);
        mHeaderTv.setVisibility(View.GONE);
        mFinishButtonsContainer.setVisibility(View.GONE);
        mHintTv.setVisibility(View.GONE);
        mDescTv.setText(getString(R.string.calibrate_step_1_description));
        mInstructionImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.calibrate_device_check));
        mTestDeviceProgressBar.setVisibility(View.VISIBLE);
        mStartCalibrationBtn.setVisibility(View.GONE);
    }

    private void tintProgressBar() {
        // SRC_IN keeps the spinner's shape and replaces its color with the accent color.
        mToolbarProgress.getIndeterminateDrawable()
                .setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setLoading(boolean value) {
        // INVISIBLE keeps the spinner's space in the toolbar, and the start button is disabled
        // while loading so it cannot send a second action.
        mToolbarProgress.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        mStartCalibrationBtn.setEnabled(!value);
    }

    @OnClick
    void finishButtonClicked() {
        // The finish button sends action 3; across this class, 0 means start, 1 a calibration
        // step, 2 replay and 3 finish.
        calibrationController.onAction(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        StatusBarStyler.setupEdgeToEdge(this, R.id.main_container);
        // Binds the views before the steps below, which all touch bound fields.
        ButterKnife.bind(this);
        // Extras must be read before the presenter and the toolbar need deviceId and title.
        readIntentExtras();
        initController();
        setupToolbar();
        tintProgressBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treats the toolbar's up arrow like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with start in onResume, so every resume starts the presenter again.
        calibrationController.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        calibrationController.start();
    }

    @OnClick
    void replayButtonClicked() {
        calibrationController.onAction(2);
    }

    @OnClick
    void startButtonClicked() {
        // Expects state to have been set by onStateChanged. DEVICE_TEST and CALIBRATE_FINISHED
        // send nothing, and both of those states hide this button.
        switch (state) {
            case CALIBRATE_UP:
            case CALIBRATE_DOWN:
                calibrationController.onAction(1);
                break;
            case WAIT_FOR_START:
                calibrationController.onAction(0);
                break;
        }
    }

    @Override
    public void onStateChanged(CalibrationState state) {
        // Stored before the views change, so later start-button presses match the screen being
        // shown.
        this.state = state;

        switch (state) {
            case WAIT_FOR_START:
                showWaitForStartState();
                break;
            case DEVICE_TEST:
                showDeviceTestState();
                break;
            case CALIBRATE_DOWN:
                showCalibrateDownStep();
                break;
            case CALIBRATE_UP:
                showCalibrateUpStep();
                break;
            case CALIBRATE_FINISHED:
                showFinishedState();
                break;

        }
    }
}
