package devices;

import android.bluetooth.BluetoothDevice;

import app.device2.AbstractBleDevice;
import app.payload.Logger;
import app.payload.Uint16;
import app.sensor.AdvertisementData;
import app.sensor.BeaconPayload;
import app.sensor.DeviceStatus;
import demo.DemoDevice;

public final class ModuleFactory {
    public static final Companion Companion = new Companion(null);
    /**
     * Only advertisements whose product code equals 310 are turned into modules.
     */
    private static final Uint16 proxiClassId = Uint16.FACTORY.fromInt(310);

    /**
     * Returns null when either argument is null or the advertisement does not map to a module. A
     * new module receives its first advertisement and rssi right away.
     */
    public final AbstractBleDevice createModule(BluetoothDevice device, int rssi, AdvertisementData advertisement) {
        if (device != null && advertisement != null) {
            AbstractBleDevice module = createModuleFromAdvertisement(device, advertisement);
            if (module != null) {
                module.updateAdvertisement(advertisement, rssi);
            }
            return module;
        }
        return null;
    }

    protected final AbstractBleDevice createModuleForClass(BluetoothDevice device, Uint16 classId) {
        y1.f_2.e(device, "device");
        y1.f_2.e(classId, "classId");
        ModuleType moduleType = ModuleType.Companion.fromClassId(classId);

        Logger logger = Logger.INSTANCE;
        logger.error("PLUGUS", "createProxiModule " + moduleType);

        AbstractBleDevice bleModule = moduleType.createModule(device);
        if (bleModule != null) {
            // The state records the resolved type. DeviceScanner.addValidModule rejects modules
            // whose state is UNKNOWN.
            bleModule.setConnectionState(moduleType);
        }
        return bleModule;
    }

    protected final AbstractBleDevice createModuleFromAdvertisement(BluetoothDevice device, AdvertisementData advertisement) {
        y1.f_2.e(device, "device");
        y1.f_2.e(advertisement, "advertisement");

        BeaconPayload manufacturerData = advertisement.getManufacturerData();
        if (y1.f_2.a(manufacturerData.getProductCode(), proxiClassId)) {
            DeviceStatus status = advertisement.getStatus();
            if (status != null && isSupportedProperty(status)) {
                // The version code, not the product code, selects the concrete type.
                return createModuleForClass(device, manufacturerData.getVersionCode());
            }
            return null;
        }
        return null;
    }

    public final DemoDevice getControllerFor(Class interfaceClass) {
        y1.f_2.e(interfaceClass, "interfaceClass");
        ModuleType fromInterface = ModuleType.Companion.fromInterface(interfaceClass);
        if (fromInterface != null) {
            return fromInterface.createController();
        }
        return null;
    }

    protected final boolean isSupportedProperty(DeviceStatus property) {
        y1.f_2.e(property, "property");
        return property.getMode().isSupported();
    }

    public static final class Companion {
        public Companion(y1.d_2 marker) {
            this();
        }

        private Companion() {
        }
    }
}
