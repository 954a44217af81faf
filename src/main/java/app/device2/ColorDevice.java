package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.device.payload.LightColorSlots;
import app.module.ColorModule;
import app.payload.HslColor;
import ble.command.CommandWriter;

import t0.b_2;

import y1.f_2;
import y1.i_2;

public final class ColorDevice extends AbstractBleDevice implements ColorModule {
    public ColorDevice(BluetoothDevice device) {
        super(device);
        f_2.e(device, "device");
    }

    @Override
    public double[] getValues() {
        LightColorSlots commandData = (LightColorSlots) this.getDeviceFeature(i_2.a(LightColorSlots.class));

        HslColor color = commandData == null ? null : commandData.getColor(1);
        if(color==null) {
            color = new HslColor();
        }

        return color.toArray();
    }

    @Override
    public b_2 setPower(boolean on) {
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(1, on ? BitFlagSlots.Companion.getOnValue() : BitFlagSlots.Companion.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommand(writer, commandData, false, 2, null);

        return makeOperation2(writer);
    }

    @Override
    public boolean isOn() {
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public Byte getSettingValue(AttributeType key) {
        f_2.e(key, "key");
        Byte value;
        switch(key) {
            case DEFAULT_STATE:
                value = (byte) 1;
                return value;
        }


        return null;
    }

    @Override
    public b_2 setColor(double hslFloatR, double hslFloatG, double hslFloatB) {
        HslColor hsl = HslColor.Companion.fromHsl(hslFloatR, hslFloatG, hslFloatB);

        LightColorSlots commandData = new LightColorSlots();
        LightColorSlots.setColor(commandData, 1, hsl, 0, 4, null);

        CommandWriter writer = new CommandWriter(this.getName());
        CommandWriter.enqueueCommand(writer, commandData, false, 2, null);

        return this.makeOperation2(writer);
    }
}
