/*
 * Drives a colour light over BLE. It reads the light's HSL colour and on/off state from the
 * features the device last advertised, and it builds one-command writes for power and colour. Each
 * setter fills slot 1 of a fresh payload, queues it on a CommandWriter named after the device, and
 * passes the writer to makeOperation, which gives the Completable the caller subscribes to.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.device.payload.LightColorSlots;
import app.module.ColorModule;
import app.payload.HslColor;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ColorDevice extends AbstractBleDevice implements ColorModule {
    public ColorDevice(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public double[] getValues() {
        // The feature is looked up by payload class and is null when the device has not reported a
        // LightColorSlots payload.
        LightColorSlots commandData = (LightColorSlots) this.getDeviceFeature(Reflection.getOrCreateKotlinClass(LightColorSlots.class));

        // A missing feature and an empty slot 1 both fall back to a default HslColor, so callers
        // always get an array and never null.
        HslColor color = commandData == null ? null : commandData.getColor(1);
        if(color==null) {
            color = new HslColor();
        }

        return color.toArray();
    }

    @Override
    public Completable setPower(boolean on) {
        BitFlagSlots commandData = new BitFlagSlots();
        // Slot 1 is the only output this device writes, and isOn reads the same slot through the
        // default index of isOutputOn.
        commandData.setSlot(1, on ? BitFlagSlots.getOnValue() : BitFlagSlots.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public boolean isOn() {
        // Mask 1 makes the helper ignore the 0 passed here and use its default index, 1.
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public Byte getSettingValue(AttributeType key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Byte value;
        switch(key) {
            case DEFAULT_STATE:
                // DEFAULT_STATE is the only key answered here; every other key yields null.
                value = (byte) 1;
                return value;
        }


        return null;
    }

    @Override
    public Completable setColor(double hslFloatR, double hslFloatG, double hslFloatB) {
        // The three doubles are passed in order as the components of the HSL colour.
        HslColor hsl = HslColor.FACTORY.of(hslFloatR, hslFloatG, hslFloatB);

        LightColorSlots commandData = new LightColorSlots();
        // Writes the colour into slot 1, the same slot that getValues reads back.
        LightColorSlots.setColor$default(commandData, 1, hsl, 0, 4, null);

        CommandWriter writer = new CommandWriter(this.getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return this.makeOperation(writer);
    }
}
