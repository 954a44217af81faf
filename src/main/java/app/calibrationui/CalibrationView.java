package app.calibrationui;

import android.app.Activity;

import calibration.CalibrationState;

/**
 * The calibration screen as its controller drives it.
 */
public interface CalibrationView {

    Activity getActivity();

    void setLoading(boolean loading);

    void onStateChanged(CalibrationState state);
}
