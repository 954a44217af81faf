/*
 * Models a multi-channel gate relay in which each channel is one BitFlagSlots slot, written
 * through sendCommand and read back with isOutputOn. The channel count comes from the advertised
 * feature when there is one, and otherwise from DEFAULT_CHANNEL_COUNT. The label and the channel
 * count both branch on case-insensitive comparisons of fixed strings.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.module.ChannelModule;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public class GateDevice extends AbstractBleDevice implements ChannelModule {
    /**
     * The companion holds no members and only gives the class a static instance.
     */
    public static final GateDevice.Companion companion = new GateDevice.Companion(null);
    private static final int DEFAULT_CHANNEL_COUNT;

    public GateDevice(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    /**
     * Used by setChannel; the index goes straight into the slot without being checked against
     * getChannelCount.
     */
    private  Completable sendCommand(int index, byte value){

        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(index, value);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public Completable setChannel(int index, boolean on){

        return this.sendCommand(index, on ? BitFlagSlots.getOnValue() : BitFlagSlots.getOffValue());

    }


    @Override
    public int getChannelCount() {
        // Compares two fixed literals that differ as written, so the count comes from the feature
        // or the default.
        if (StringsKt.equals("proxi", "ocea", true)) {
            return 2;
        } else {
            BitFlagSlots commandData = (BitFlagSlots)this.getDeviceFeature(Reflection.getOrCreateKotlinClass(BitFlagSlots.class));
            return commandData != null ? commandData.countSlots() : DEFAULT_CHANNEL_COUNT;
        }
    }


    @Override
    public boolean isChannelOn(int index) {
        // Passes the caller's index explicitly, unlike the single-output devices that rely on the
        // default slot 1.
        return DeviceExtensionsKt.isOutputOn(this, index);

    }

    @Override
    public String getLabel() {
        if (StringsKt.equals("proxi", "krispol", true)) {
            return "Gatekeeper Portal";
        } else {
            // Falls back to the base class label when neither literal comparison matches, which is
            // the case for the strings as written.
            return StringsKt.equals("proxi", "ocea", true) ? "Doorway Link" : super.getLabel();
        }
    }

    @Override
    public Byte getSettingValue(AttributeType key)  {
        Intrinsics.checkNotNullParameter(key, "key");

        switch(key) {
            case GATE_TYPE:
                // GATE_TYPE is the only key answered; every other key returns null.
                return (byte) 0;

        }

        return null;
    }

    static {
        DEFAULT_CHANNEL_COUNT = 2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
