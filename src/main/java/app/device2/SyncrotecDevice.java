/*
 * Controls a colour light whose colour is a PackedHslColor in ColorSlots slot 1 and whose power is
 * BitFlagSlots slot 1. The three-double setColor builds an HslColor and copies its hue, saturation
 * and lightness into a new PackedHslColor. It then calls the PackedHslColor overload, which queues
 * one ColorSlots command. setPower likewise queues one BitFlagSlots command. Each call logs its
 * name under one tag, which the constructor enables.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.payload.BitFlagSlots;
import app.device.payload.ColorSlots;
import app.module.ColorModule;
import app.payload.HslColor;
import app.payload.Logger;
import app.payload.PackedHslColor;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SyncrotecDevice extends AbstractBleDevice implements ColorModule {
    public SyncrotecDevice(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
        Logger.INSTANCE.enableTag("PackedColorModule");
    }

    @Override
    public double[] getValues() {
        Logger.INSTANCE.error("PackedColorModule","getOutputColor");
        ColorSlots commandData = (ColorSlots) getDeviceFeature(Reflection.getOrCreateKotlinClass(ColorSlots.class));

        HslColor color = commandData != null ? commandData.getColor(1) :null;
        // Without a reported colour, the values of a new PackedHslColor are returned.
        if(color==null) color =new PackedHslColor();

        return color.toArray();
    }

    public final Completable setColor(PackedHslColor color) {
        Intrinsics.checkNotNullParameter(color, "color");
        Logger.INSTANCE.error("PackedColorModule","setOutputColor ");
        ColorSlots commandData = new ColorSlots();
        commandData.setColor(1, color);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public Completable setPower(boolean on) {
        Logger.INSTANCE.error("PackedColorModule","setPowerSwitch "+on);
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(1, on ? BitFlagSlots.getOnValue() : BitFlagSlots.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public boolean isOn() {
        Logger.INSTANCE.error("PackedColorModule","getOutputState ");
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public Completable setColor(double hslFloatR, double hslFloatG, double hslFloatB) {
        Logger.INSTANCE.error("PackedColorModule","setOutputColor 3");
        // The three values are handed on as hue, saturation and lightness, the same order
        // PlugModule uses with HslColor.FACTORY.of.
        HslColor hsl = HslColor.FACTORY.of(hslFloatR, hslFloatG, hslFloatB);
        PackedHslColor orginal=new PackedHslColor();
        orginal.setHue(hsl.getHue());
        orginal.setLightness(hsl.getLightness());
        orginal.setSaturation(hsl.getSaturation());
        return setColor(orginal);

    }
}
