/*
 * Reads the highlight colour from the device's LightColorSlots feature and the output state
 * through the shared output helpers. Writes go through a CommandWriter queue that makeOperation
 * turns into a Completable. A colour write queues two commands in order: the highlight setting
 * with the COLOR source kind first, then the colour itself. resetSpectrum writes the zero colour.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.model.AttributeType;
import app.device.model.SourceKind;
import app.device.payload.BitFlagSlots;
import app.device.payload.DualValueCommand;
import app.device.payload.LightColorSlots;
import app.module.SpectrumModule;
import app.payload.HslColor;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Plug with a highlight colour. On/off is BitFlagSlots slot 1 (as on StateDevice); the highlight
 * colour is LightColorSlots slot 1 (HSL, as on ColorDevice), sent together with the HIGHLIGHT
 * setting COLOR. An all-zero colour is "highlight off".
 */
public final class PlugModule extends AbstractBleDevice implements SpectrumModule {
    /**
     * Cloned before it is returned, so callers cannot change the shared array.
     */
    private static final double[] NO_COLOR = new double[]{0.0, 0.0, 0.0};

    public PlugModule(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public double[] getSpectrumValues() {
        // A null feature and an empty slot 1 both give a fresh all-zero array.
        LightColorSlots commandData = (LightColorSlots) getDeviceFeature(Reflection.getOrCreateKotlinClass(LightColorSlots.class));
        HslColor color = commandData == null ? null : commandData.getColor(1);
        return color == null ? NO_COLOR.clone() : color.toArray();
    }

    @Override
    public boolean isChannelOn(int channel) {
        return DeviceExtensionsKt.isOutputOn(this, channel);
    }

    @Override
    public boolean isOn() {
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public Completable setSpectrumValues(double[] values) {
        Intrinsics.checkNotNullParameter(values, "values");
        DualValueCommand mode = new DualValueCommand();
        // The first value is the HIGHLIGHT setting id from getSettingValue, byte 1, paired with
        // the COLOR source code.
        mode.setValues(getSettingValue(AttributeType.HIGHLIGHT), SourceKind.COLOR.getValue());

        LightColorSlots commandData = new LightColorSlots();
        // values must hold at least three entries, read as hue, saturation and lightness; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        LightColorSlots.setColor$default(commandData, 1, HslColor.FACTORY.of(values[0], values[1], values[2]), 0, 4, null);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, mode, false, 2, null);
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public Completable setPower(boolean on) {
        // Power is output slot 1, the same slot that setChannel(1, on) writes.
        return setChannel(1, on);
    }

    @Override
    public Completable setChannel(int channel, boolean on) {
        BitFlagSlots commandData = new BitFlagSlots();
        commandData.setSlot(channel, on ? BitFlagSlots.getOnValue() : BitFlagSlots.getOffValue());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public Completable resetSpectrum() {
        return setSpectrumValues(NO_COLOR);
    }

    @Override
    public Byte getSettingValue(AttributeType key) {
        Intrinsics.checkNotNullParameter(key, "key");
        switch (key) {
            case DEFAULT_STATE:
                return (byte) 0;
            case HIGHLIGHT:
                // Any key not listed gives null, so callers must handle a missing setting.
                return (byte) 1;
        }
        return null;
    }
}
