package provider;

import app.device.CalibrationState;
import app.module.SensorModule;
import io.reactivex.Observable;

/**
 * The updates of one shade module, as modules and as their calibration states.
 */
public interface ModuleSource {
    void stop();

    Observable<CalibrationState> observeConfigs();

    Observable<SensorModule> observeModules();
}
