/*
 * Exposes one named device's updates from a non-demo DeviceSubscriber, either as sensor modules or
 * as their calibration states. Every matching module is cast to SensorModule, so a same-named
 * module of another type throws ClassCastException in the stream. Both observe methods go through
 * reload(), which creates a subscription only if none is held.
 */
package device;

import provider.ModuleSource;

import app.device.CalibrationState;
import app.module.DeviceModule;
import app.module.SensorModule;

import io.reactivex.Observable;

public class ModuleListProxy implements ModuleSource {
    DeviceSubscriber source;

    public ModuleListProxy(String deviceName){
        source = new DeviceSubscriber(deviceName);
    }

    private static SensorModule asModule(DeviceModule module) {
        return (SensorModule) module;
    }

    private static CalibrationState getConfigOf(DeviceModule dev) {
        return ((SensorModule) dev).getCalibrationState();
    }

    @Override
    public void stop() {
        source.stop();
    }

    @Override
    public Observable<CalibrationState> observeConfigs() {
        // Each call shares the subscriber's subject, so observeConfigs() and observeModules() see
        // the same updates.
        return source.reload().map(dev -> getConfigOf((DeviceModule) dev));
    }

    @Override
    public Observable<SensorModule> observeModules() {
        return source.reload().map(dev -> asModule((DeviceModule) dev));
    }
}
