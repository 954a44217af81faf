package manager;

import android.content.Context;

import java.util.List;

import devices.DeviceScanner;
import devices.ModuleListScanner;

/**
 * Builds the device managers that ProxiApplication holds.
 */
public final class DeviceManagerFactory {
    private DeviceManagerFactory() {
    }

    public static final class Builder {
        private Builder() {
        }

        /** The real manager, scanning for Bluetooth devices. */
        public static DeviceManager createLocal(Context context, boolean demo) {
            return new DeviceScanner(context);
        }

        /** The demo manager, one demo device per module interface in the list. */
        public static DeviceManager createWithModules(Context context, boolean demo, List<Class> modules) {
            return new ModuleListScanner(context, modules);
        }
    }
}
