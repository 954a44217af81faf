package app.calibrationui;

/**
 * Drives a calibration screen. onAction codes: 0 start, 1 next step, 2 calibrate again,
 * 3 finish.
 */
public interface CalibrationController {

    void onAction(int action);

    void start();

    void stop();
}
