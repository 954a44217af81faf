package manager;

import java.util.List;

import app.module.DeviceModule;
import app.user.UserSlot;
import io.reactivex.Observable;

/**
 * The device manager: the real Bluetooth scanner (devices.DeviceScanner), the demo list
 * (devices.ModuleListScanner) and the cache over either (device.ModuleCache).
 */
public interface DeviceManager {
    /** The whole module list, emitted again on each refresh. */
    Observable<List<DeviceModule>> observeDeviceList();

    /** Modules one by one, as they are found or updated. */
    Observable<DeviceModule> observeModules();

    /** Modules that failed (e.g. a wrong key), one by one. */
    Observable<DeviceModule> observeState();

    void setMode(int mode);

    /** Stores the credentials for the given device address and user slot. */
    void connect(String address, UserSlot slot, String password);

    void clearCache();
}
