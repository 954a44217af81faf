/*
 * Switches and reads relay outputs by slot index. setChannel writes one BitFlagSlots slot on or
 * off through a single queued command, isChannelOn reads it back through the shared output helper,
 * and getChannelCount counts the slots the device reports. getSettingValue maps five setting keys
 * to the byte ids 0 to 4.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.module.OutputModule;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Relay module with up to two outputs (rb-R2S2; R1S1Module has one). Outputs are BitFlagSlots
 * slots 1 and 2, as on GateDevice; the advert tells how many there are.
 */
public class PowerModule extends AbstractBleDevice implements OutputModule {
    /**
     * Returned only when getDeviceFeature yields no BitFlagSlots feature.
     */
    private static final int DEFAULT_CHANNEL_COUNT = 2;

    public PowerModule(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public Completable setChannel(int index, boolean on) {
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(index, on ? BitFlagSlots.getOnValue() : BitFlagSlots.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public boolean isChannelOn(int index) {
        return DeviceExtensionsKt.isOutputOn(this, index);
    }

    @Override
    public int getChannelCount() {
        BitFlagSlots commandData = (BitFlagSlots) getDeviceFeature(Reflection.getOrCreateKotlinClass(BitFlagSlots.class));
        // A device reporting a single slot gives 1 here, not the default 2.
        return commandData != null ? commandData.countSlots() : DEFAULT_CHANNEL_COUNT;
    }

    @Override
    public Byte getSettingValue(AttributeType key) {
        Intrinsics.checkNotNullParameter(key, "key");
        switch (key) {
            case DEFAULT_STATE:
                return (byte) 0;
            case POWER_SWITCH_FIRST_CHANNEL:
                return (byte) 1;
            case DEFAULT_STATE_SECOND_CHANNEL:
                return (byte) 2;
            case POWER_SWITCH_SECOND_CHANNEL:
                return (byte) 3;
            case ACTIVE_CHANNELS:
                return (byte) 4;
        }
        // Any other key gives null.
        return null;
    }
}
