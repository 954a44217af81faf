package app.device2;

import android.bluetooth.BluetoothDevice;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sonos module: only the DeviceModule base (name, adverts, settings, access, OTA). Nothing in the
 * app controls it further.
 */
public final class SonosModule extends AbstractBleDevice {
    public SonosModule(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }
}
