/*
 * Callbacks a scan source drives: a refresh call and each received advertisement.
 */
package devices;

import android.bluetooth.BluetoothDevice;

public interface DeviceScanListener {
    void refresh();

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
