package device;

import provider.ModuleSource;

import config.ModuleConfig;
import app.module.DeviceModule;
import app.module.SensorModule;

import t0.j_2;

/**
 * Every module from the feed is cast to SensorModule; any other type throws ClassCastException.
 */
public class ModuleListProxy implements ModuleSource {
    DeviceSubscriber source;

    public ModuleListProxy(String deviceName){
        source = new DeviceSubscriber(deviceName);
    }

    private static SensorModule asModule(DeviceModule module) {
        return (SensorModule) module;
    }

    private static ModuleConfig getConfigOf(DeviceModule dev) {
        return ((SensorModule) dev).getSchedule();
    }

    @Override
    public void stop() {
        source.stop();
    }

    @Override
    public j_2 observeConfigs() {
        // Each call runs reload, which re-subscribes the feed if stop was called earlier.
        return source.reload().p(dev -> getConfigOf((DeviceModule) dev));
    }

    @Override
    public j_2 observeModules() {
        return source.reload().p(dev -> asModule((DeviceModule) dev));
    }
}
