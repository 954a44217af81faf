package app.module;

import app.device.CalibrationState;
import io.reactivex.Completable;

/**
 * SensorModule. Temperature and humidity module.
 */
public interface SensorModule extends DeviceModule {
    /**
     * @returns {true} if module is active, {false} otherwise.
     */
    boolean isActive();

    /**
     * @returns {true} if module is ready, {false} otherwise.
     */
    boolean isReady();

    /**
     * @returns {true} if module is stable, {false} otherwise.
     */
    boolean isStable();

    /**
     * @returns {number} temperature value.
     */
    double getTemperature();

    /**
     * @returns {number} humidity value.
     */
    double getHumidity();

    /**
     * @returns calibration parameters, see {@link CalibrationState}
     */
    CalibrationState getSchedule();

    /**
     * Sets temperature threshold value.
     *
     * @param threshold threshold value.
     * @returns action result
     */
    Completable setThreshold(double threshold);

    /**
     * Sets calibration parameters.
     *
     * @param state - calibration state object, see {@link CalibrationState}
     * @returns action result
     */
    Completable setSchedule(CalibrationState state);

}
