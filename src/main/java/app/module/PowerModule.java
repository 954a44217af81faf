package app.module;

import app.device.BoilerState;
import io.reactivex.Completable;

/**
 * PowerModule. Kettle module with boiler state and temperature values.
 */
public interface PowerModule extends DeviceModule {
    /**
     * @return kettle current boiler state.
     */
    BoilerState getBoilerState();

    /**
     * @returns kettle current water temperature.
     */
    double getTemperature();

    /**
     * Sets the boiler state with a target temperature.
     *
     * @param state boiler state;
     * @param temperature - target temperature
     * @returns action result
     */
    Completable heatTo(BoilerState state, double temperature);

    /**
     * Sets the boiler state as a whole, with no target temperature, unlike heatTo.
     */
    Completable setBoilerState( BoilerState state);

    /**
     * Target temperature as an int, while getTemperature reports the temperature as a double.
     */
    int getTargetTemperature();
}
