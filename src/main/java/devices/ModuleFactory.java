/*
 * Builds device objects from parsed advertisements. createModule accepts only advertisements with
 * the expected product code and a pairable status, picks a ModuleType from the version code,
 * instantiates it and applies the advertisement and RSSI. getControllerFor builds demo controllers
 * from an interface class instead.
 */
package devices;

import android.bluetooth.BluetoothDevice;

import app.device2.AbstractBleDevice;
import app.payload.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.payload.Uint16;
import app.sensor.AdvertisementData;
import app.sensor.BeaconPayload;
import app.sensor.DeviceStatus;
import demo.DemoDevice;

public final class ModuleFactory {
    public static final Companion Companion = new Companion(null);
    /**
     * The product code an advertisement must carry before it is turned into a module.
     */
    private static final Uint16 proxiClassId = Uint16.FACTORY.fromInt(310);

    /**
     * Returns null for a null device or advertisement, or when no module type applies; otherwise
     * the new module already holds the advertisement and RSSI.
     */
    public final AbstractBleDevice createModule(BluetoothDevice device, int rssi, AdvertisementData advertisement) {
        if (device != null && advertisement != null) {
            AbstractBleDevice module = createModuleFromAdvertisement(device, advertisement);
            if (module != null) {
                module.setAdvertisementDetails(advertisement, rssi);
            }
            return module;
        }
        return null;
    }

    protected final AbstractBleDevice createModuleForClass(BluetoothDevice device, Uint16 classId) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(classId, "classId");
        ModuleType moduleType = ModuleType.Companion.fromClassId(classId);

        Logger logger = Logger.INSTANCE;
        logger.error("PLUGUS", "createProxiModule " + moduleType);

        AbstractBleDevice bleModule = moduleType.createModule(device);
        if (bleModule != null) {
            // Records the type as the module's connection state, which
            // DeviceScanner.addValidModule checks against UNKNOWN.
            bleModule.setConnectionState(moduleType);
        }
        return bleModule;
    }

    protected final AbstractBleDevice createModuleFromAdvertisement(BluetoothDevice device, AdvertisementData advertisement) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(advertisement, "advertisement");

        BeaconPayload manufacturerData = advertisement.getManufacturerData();
        // Any other product code, a missing status or a non-pairable mode gives null; the version
        // code, not the product code, selects the module type.
        if (Intrinsics.areEqual(manufacturerData.getProductCode(), proxiClassId)) {
            DeviceStatus status = advertisement.getStatus();
            if (status != null && isSupportedProperty(status)) {
                return createModuleForClass(device, manufacturerData.getVersionCode());
            }
            return null;
        }
        return null;
    }

    public final DemoDevice getControllerFor(Class interfaceClass) {
        Intrinsics.checkNotNullParameter(interfaceClass, "interfaceClass");
        // Null when the interface has no mapped type or that type has no demo controller.
        ModuleType fromInterface = ModuleType.Companion.fromInterface(interfaceClass);
        if (fromInterface != null) {
            return fromInterface.createController();
        }
        return null;
    }

    protected final boolean isSupportedProperty(DeviceStatus property) {
        Intrinsics.checkNotNullParameter(property, "property");
        return property.getMode().isPairable();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
