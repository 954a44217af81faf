package gatt;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.ble.GattCallbackBroadcaster;
import app.device2.AbstractBleDevice;

import java.util.UUID;

import ota.update.TransferCallback;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

/**
 * The GATT side of a firmware update, on the link of the BluetoothLeService that the device's
 * connection manager holds. The update service is 5EEDFFC0: the 12-byte header goes to FFC1, the
 * 18-byte blocks go to FFC2, whose notifications carry the block number the device asks for.
 * The GATT events come back as the broadcasts of GattCallbackBroadcaster and go to the
 * TransferCallback. After disconnect() the helper does nothing more.
 */
public final class OtaGattHelper {
    private static final UUID SERVICE_UUID = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc0());
    private static final UUID HEADER_UUID = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc1());
    private static final UUID BLOCK_UUID = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc2());

    private final Context context;
    private final AbstractBleDevice device;
    private final TransferCallback callback;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEvent(intent);
        }
    };
    private boolean registered;

    public OtaGattHelper(Context context, AbstractBleDevice device, TransferCallback callback) {
        this.context = context;
        this.device = device;
        this.callback = callback;
        GattCallbackBroadcaster.Companion events = GattCallbackBroadcaster.companion;
        IntentFilter filter = new IntentFilter(events.getDescriptorWriteAction());
        filter.addAction(events.getCharacteristicWriteAction());
        filter.addAction(events.getCharacteristicChangedAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    private BluetoothLeService getService() {
        return registered ? device.getSeedLib().getBluetoothService() : null;
    }

    /**
     * Writes the client configuration descriptor of the block characteristic; the result comes
     * back as onDescriptorWritten.
     */
    public final boolean enableNotifications(boolean enable) {
        BluetoothLeService service = getService();
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        return service != null && service.enableNotifications(SERVICE_UUID, BLOCK_UUID, value);
    }

    /**
     * The result comes back as onNotifyWritten.
     */
    public final boolean writeHeaders(byte[] headers) {
        BluetoothLeService service = getService();
        return service != null && service.writeCharacteristic(SERVICE_UUID, HEADER_UUID, headers);
    }

    /**
     * The result comes back as onBlockWritten.
     */
    public final void writeBlock(byte[] block) {
        BluetoothLeService service = getService();
        if (service != null) {
            service.writeCharacteristic(SERVICE_UUID, BLOCK_UUID, block);
        }
    }

    /**
     * Stops listening and drops the link; later calls do nothing.
     */
    public final void disconnect() {
        BluetoothLeService service = getService();
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(receiver);
        if (service != null) {
            service.scheduleDisconnect();
        }
    }

    private void onEvent(Intent intent) {
        GattCallbackBroadcaster.Companion events = GattCallbackBroadcaster.companion;
        String action = intent.getAction();
        String charUuid = intent.getStringExtra(events.getCharUuidExtra());
        int status = intent.getIntExtra(events.getStatusExtra(), -1);
        if (events.getDescriptorWriteAction().equals(action)) {
            if (BLOCK_UUID.toString().equalsIgnoreCase(charUuid)) {
                callback.onDescriptorWritten();
            }
        } else if (events.getCharacteristicWriteAction().equals(action)) {
            if (HEADER_UUID.toString().equalsIgnoreCase(charUuid)) {
                callback.onNotifyWritten(status);
            } else if (BLOCK_UUID.toString().equalsIgnoreCase(charUuid)) {
                callback.onBlockWritten(status);
            }
        } else if (events.getCharacteristicChangedAction().equals(action)) {
            if (BLOCK_UUID.toString().equalsIgnoreCase(charUuid)) {
                callback.onValueChanged(intent.getByteArrayExtra(events.getValueExtra()));
            }
        }
    }
}
