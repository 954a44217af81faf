package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.module.ChannelModule;
import ble.command.CommandWriter;

import t0.b_2;

import y1.d_2;
import y1.f_2;
import y1.i_2;

public class GateDevice extends AbstractBleDevice implements ChannelModule {
    public static final GateDevice.Companion companion = new GateDevice.Companion(null);
    private static final int DEFAULT_CHANNEL_COUNT;

    public GateDevice(BluetoothDevice device) {
        super(device);
        f_2.e(device, "device");
    }

    private  b_2 sendCommand(int index, byte value){

        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(index, value);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommand(writer, commandData, false, 2, null);

        return makeOperation2(writer);
    }

    @Override
    public b_2 setChannel(int index, boolean on){

        return this.sendCommand(index, on ? BitFlagSlots.Companion.getOnValue() : BitFlagSlots.Companion.getOffValue());

    }


    @Override
    public int getChannelCount() {
        if (E1.f_2.c("proxi", "ocea", true)) {
            return 2;
        } else {
            BitFlagSlots commandData = (BitFlagSlots)this.getDeviceFeature(i_2.a(BitFlagSlots.class));
            return commandData != null ? commandData.countSlots() : DEFAULT_CHANNEL_COUNT;
        }
    }


    @Override
    public boolean isChannelOn(int index) {
        return DeviceExtensionsKt.isOutputOn(this, index);

    }

    @Override
    public String getLabel() {
        if (E1.f_2.c("proxi", "krispol", true)) {
            return "Gatekeeper Portal";
        } else {
            return E1.f_2.c("proxi", "ocea", true) ? "Doorway Link" : super.getLabel();
        }
    }

    @Override
    public Byte getSettingValue(AttributeType key)  {
        f_2.e(key, "key");

        switch(key) {
            case GATE_TYPE:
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

        public Companion(d_2 marker) {
            this();
        }
    }

}
