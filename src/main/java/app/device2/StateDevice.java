/*
 * A two-state switch with one fixed setting. setPower writes slot 1 of a BitFlagSlots payload, and
 * isOn reads that slot back, reporting off when no feature is known.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.module.SwitchModule;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;

public final class StateDevice extends AbstractBleDevice implements SwitchModule {
    public StateDevice(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public Completable setPower(boolean on) {
        BitFlagSlots commandData =new BitFlagSlots();

        commandData.setSlot(1, on ? BitFlagSlots.getOnValue() :BitFlagSlots.getOffValue());
        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return this.makeOperation(writer);
    }

    @Override
    public boolean isOn() {
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public Byte getSettingValue(AttributeType key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Byte value;
        switch(key) {
            case DEFAULT_STATE:
                // Answers DEFAULT_STATE with 0 and every other key with null.
                value = (byte) 0;
                return value;
        }



        return null;
    }
}
