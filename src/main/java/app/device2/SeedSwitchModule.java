package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.payload.BitFlagSlots;
import app.module.SwitchModule;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Seed Switch / Seed Control. On/off, BitFlagSlots slot 1, as on StateDevice.
 */
public final class SeedSwitchModule extends AbstractBleDevice implements SwitchModule {
    public SeedSwitchModule(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public Completable setPower(boolean on) {
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(1, on ? BitFlagSlots.getOnValue() : BitFlagSlots.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public boolean isOn() {
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }
}
