/*
 * Events from the GATT helper that drive the transfer: descriptor, notify and block write results,
 * and notified values.
 */
package ota.update;

public interface TransferCallback {
    void onDescriptorWritten();
    void onBlockWritten(int status);
    void onValueChanged(byte[] value);
    void onNotifyWritten(int status);
}
