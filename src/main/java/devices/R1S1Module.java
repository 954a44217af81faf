/*
 * A PowerModule subtype that ModuleType builds for its R1S1 constant.
 */
package devices;

import android.bluetooth.BluetoothDevice;

import app.device2.PowerModule;

public final class R1S1Module extends PowerModule {
    R1S1Module(BluetoothDevice device) {
        super(device);
    }
}
