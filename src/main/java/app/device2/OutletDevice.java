package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.payload.BitFlagSlots;
import app.module.SwitchModule;
import ble.command.CommandWriter;

import t0.b_2;

import y1.f_2;

public final class OutletDevice extends AbstractBleDevice implements SwitchModule {
    public OutletDevice(BluetoothDevice device) {
        super(device);
        f_2.e(device, "device");
    }

    @Override
    public b_2 setPower(boolean on) {
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(1, on ? BitFlagSlots.Companion.getOnValue() : BitFlagSlots.Companion.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommand(writer, commandData, false, 2, null);

        return this.makeOperation2(writer);
    }
}
