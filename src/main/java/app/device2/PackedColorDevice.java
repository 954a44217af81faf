package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.payload.BitFlagSlots;
import app.device.payload.ColorSlots;
import app.module.ColorModule;
import app.payload.HslColor;
import app.payload.Logger;
import app.payload.PackedHslColor;
import ble.command.CommandWriter;

import t0.b_2;

import y1.f_2;
import y1.i_2;

public final class PackedColorDevice extends AbstractBleDevice implements ColorModule {
    public PackedColorDevice(BluetoothDevice device) {
        super(device);
        f_2.e(device, "device");
        Logger.INSTANCE.enableTag("PackedColorModule");
    }

    @Override
    public double[] getValues() {
        Logger.INSTANCE.error("PackedColorModule","getOutputColor");
        ColorSlots commandData = (ColorSlots) getDeviceFeature(i_2.a(ColorSlots.class));

        HslColor color = commandData != null ? commandData.getColor(1) :null;
        if(color==null) color =new PackedHslColor();

        return color.toArray();
    }

    public final b_2 setColor(PackedHslColor color) {
        f_2.e(color, "color");
        Logger.INSTANCE.error("PackedColorModule","setOutputColor ");
        ColorSlots commandData = new ColorSlots();
        commandData.setColor(1, color);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommand(writer, commandData, false, 2, null);

        return makeOperation2(writer);
    }

    @Override
    public b_2 setPower(boolean on) {
        Logger.INSTANCE.error("PackedColorModule","setPowerSwitch "+on);
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(1, on ? BitFlagSlots.Companion.getOnValue() : BitFlagSlots.Companion.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommand(writer, commandData, false, 2, null);

        return makeOperation2(writer);
    }

    @Override
    public boolean isOn() {
        Logger.INSTANCE.error("PackedColorModule","getOutputState ");
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public b_2 setColor(double hslFloatR, double hslFloatG, double hslFloatB) {
        Logger.INSTANCE.error("PackedColorModule","setOutputColor 3");
        HslColor hsl = HslColor.Companion.fromHsl(hslFloatR, hslFloatG, hslFloatB);
        PackedHslColor orginal=new PackedHslColor();
        orginal.setHue(hsl.getHue());
        orginal.setLightness(hsl.getLightness());
        orginal.setSaturation(hsl.getSaturation());
        return setColor(orginal);

    }
}
