package provider;

import java.util.List;

import app.module.DeviceModule;
import io.reactivex.Observable;

/**
 * The device list of the current manager (real or demo), kept across manager switches.
 */
public interface ManagerSource {
    void switchManager(boolean demo);

    void refresh();

    void stop();

    Observable<List<DeviceModule>> reload();

    Observable<DeviceModule> observeDevices();

    Observable<DeviceModule> getState();
}
