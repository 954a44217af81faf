package app.module;

import app.device.BoilerState;
import io.reactivex.Completable;

/**
 * PowerModule. Module with spectrum and power values.
 */
public interface PowerModule extends DeviceModule {
    /**
     * @return power module current spectrum state.
     */
    BoilerState getSpectrum();

    /**
     * @returns power module current power state.
     */
    double getPower();

    /**
     * Sets current spectrum state at specific position.
     *
     * @param spectrum spectrum state;
     * @param pos - spectrum position
     * @returns action result
     */
    Completable setSpectrumAt(BoilerState spectrum, double pos);

    /**
     * Sets the spectrum state as a whole, with no position, unlike setSpectrumAt.
     */
    Completable setSpectrum( BoilerState spectrum);

    /**
     * Highest level as an int, while getPower reports power as a double.
     */
    int getMaxLevel();
}
