package app.module;

import io.reactivex.Completable;

/**
 * DimmerModule. A module with adjustable brightness.
 */
public interface DimmerModule extends DeviceModule {
    /**
     * @returns {true} if module is set on, {false} otherwise.
     */
    boolean isOn();

    /**
     * Turn on or off module.
     *
     * @param on - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setPower(boolean on);

    /**
     * @returns module brightness value, as {number}.
     */
    double getBrightness();

    /**
     * Sets module brightness value.
     *
     * @returns action result
     */
    Completable setBrightness(double brightness);
}
