/*
 * Loads the shade's SensorModule for one address once, then advances the screen by sending a
 * device-side state and showing the matching screen step when that send completes. The state field
 * holds the step last shown and decides what action 1 does. module stays null until loading
 * finishes, and send does nothing before then. Both subscriptions deliver on the main thread, and
 * stop disposes them and stops the proxy.
 */
package app.devicecontrol;

import android.util.Log;

import app.calibrationui.CalibrationController;
import app.calibrationui.CalibrationView;

import app.module.SensorModule;

import calibration.CalibrationState;

import device.ModuleListProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Steps a shade through its calibration: DEVICE_TEST, WAIT_FOR_START, CALIBRATE_DOWN,
 * CALIBRATE_UP, CALIBRATE_FINISHED. Each step sends the matching calibration state to the
 * shade's SensorModule and shows the next step once the shade has taken it.
 */
public class CalibrationPresenter implements CalibrationController {
    private static final String TAG = "CalibrationPresenter";

    private final CalibrationView view;
    private final ModuleListProxy source;
    private SensorModule module;
    /**
     * start shows this value first, and onModuleLoaded runs the test only while it is still
     * DEVICE_TEST.
     */
    private CalibrationState state = CalibrationState.DEVICE_TEST;
    private Disposable moduleSubscription;
    private Disposable commandSubscription;

    public CalibrationPresenter(CalibrationView view, String macAddress) {
        this.view = view;
        this.source = new ModuleListProxy(macAddress);
    }

    @Override
    public void start() {
        view.onStateChanged(state);
        view.setLoading(true);
        // take(1) ends the subscription after the first module, so later emissions never rerun
        // onModuleLoaded.
        moduleSubscription = source.observeModules()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onModuleLoaded, this::onError);
    }

    @Override
    public void stop() {
        source.stop();
        if (moduleSubscription != null) {
            moduleSubscription.dispose();
            moduleSubscription = null;
        }
        if (commandSubscription != null) {
            commandSubscription.dispose();
            commandSubscription = null;
        }
    }

    /**
     * 0 starts the calibration, 1 confirms the current direction, 2 starts over and 3 closes the
     * screen.
     */
    @Override
    public void onAction(int action) {
        switch (action) {
            case 0:
                send(app.device.CalibrationState.CALIBRATION_DOWN, CalibrationState.CALIBRATE_DOWN);
                break;
            case 1:
                // Action 1 in any other step, such as WAIT_FOR_START or finished, does nothing.
                if (state == CalibrationState.CALIBRATE_DOWN) {
                    send(app.device.CalibrationState.CALIBRATION_UP, CalibrationState.CALIBRATE_UP);
                } else if (state == CalibrationState.CALIBRATE_UP) {
                    send(app.device.CalibrationState.FINISH_CALIBRATION, CalibrationState.CALIBRATE_FINISHED);
                }
                break;
            case 2:
                // DEVICE_TEST shows at once; when the prepare command completes, the screen moves
                // to WAIT_FOR_START.
                showState(CalibrationState.DEVICE_TEST);
                runDeviceTest();
                break;
            case 3:
                view.getActivity().finish();
                break;
        }
    }

    /**
     * A shade already in a calibration direction resumes at that step; otherwise the test runs.
     */
    private void onModuleLoaded(SensorModule module) {
        this.module = module;
        view.setLoading(false);
        app.device.CalibrationState schedule = module.getCalibrationState();
        // A shade already reporting CALIBRATION_UP, for example, opens on the CALIBRATE_UP step
        // and nothing is sent. Any other device state runs the test only while the screen is still
        // on DEVICE_TEST.
        if (schedule == app.device.CalibrationState.CALIBRATION_DOWN) {
            showState(CalibrationState.CALIBRATE_DOWN);
        } else if (schedule == app.device.CalibrationState.CALIBRATION_UP) {
            showState(CalibrationState.CALIBRATE_UP);
        } else if (state == CalibrationState.DEVICE_TEST) {
            runDeviceTest();
        }
    }

    private void runDeviceTest() {
        send(app.device.CalibrationState.PREPARE_CALIBRATION, CalibrationState.WAIT_FOR_START);
    }

    /**
     * Each send overwrites commandSubscription, so stop disposes only the latest command.
     */
    private void send(app.device.CalibrationState command, CalibrationState next) {
        if (module == null) {
            return;
        }
        view.setLoading(true);
        // On failure the step stays as it was and only the loading indicator is cleared.
        commandSubscription = module.setCalibrationState(command)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    view.setLoading(false);
                    showState(next);
                }, this::onError);
    }

    /**
     * Every step change goes through here, which keeps the field and the view in step.
     */
    private void showState(CalibrationState state) {
        this.state = state;
        view.onStateChanged(state);
    }

    private void onError(Throwable error) {
        Log.e(TAG, "calibration failed", error);
        view.setLoading(false);
    }
}
