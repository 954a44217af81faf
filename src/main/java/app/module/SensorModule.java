package app.module;

import app.device.CalibrationState;
import io.reactivex.Completable;

/**
 * SensorModule. Shade module.
 */
public interface SensorModule extends DeviceModule {
    /**
     * @returns {true} if module reports an overload, {false} otherwise.
     */
    boolean hasOverloadError();

    /**
     * @returns {true} if module reports a temperature error, {false} otherwise.
     */
    boolean hasTemperatureError();

    /**
     * @returns {true} if module is calibrated, {false} otherwise.
     */
    boolean isCalibrated();

    /**
     * @returns {number} position.
     */
    double getPosition();

    /**
     * @returns {number} target position.
     */
    double getTargetPosition();

    /**
     * @returns calibration parameters, see {@link CalibrationState}
     */
    CalibrationState getCalibrationState();

    /**
     * Moves the shade to the given position.
     *
     * @param position target position.
     * @returns action result
     */
    Completable moveTo(double position);

    /**
     * Sets calibration parameters.
     *
     * @param state - calibration state object, see {@link CalibrationState}
     * @returns action result
     */
    Completable setCalibrationState(CalibrationState state);

}
