package app.module;

import io.reactivex.Completable;

/**
 * SpectrumModule. A module which operates with multi color channeled illuminators.
 */
public interface SpectrumModule extends DeviceModule {

    /**
     * @Returns array of spectrum channels values.
     */
    double[] getSpectrumValues();

    /**
     * @param channel - channel number,
     * @Returns {true} if channel is set on, {false} otherwise.
     */
    boolean isChannelOn(int channel);

    /**
     * Module-wide on state, the counterpart of setPower; isChannelOn and setChannel deal with
     * single channels instead.
     */
    boolean isOn();

    /**
     * Sets module channels values.
     *
     * @param values - array of values of all channels.
     * @returns action result
     */
    Completable setSpectrumValues(double[] values);

    /**
     * Turn on or off module.
     *
     * @param on - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setPower(boolean on);

    /**
     * @param channel - channel number,
     * @param mode  - channel mode, {true} is on, {false} is off.
     * @returns action result
     */
    Completable setChannel(int channel, boolean mode);
    /**
     * Resets all spectrum channels.
     *
     * @returns action result
     */
    Completable resetSpectrum();
}
