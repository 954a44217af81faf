package provider;

import app.module.DeviceModule;
import io.reactivex.Observable;

/**
 * The updates of one device, by name.
 */
public interface DeviceFeed {
    Observable<DeviceModule> reload();

    void stop();
}
