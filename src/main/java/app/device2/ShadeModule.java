/*
 * Reads a shade's state from its current advertisement and reported features, and sends position
 * and calibration commands. The position comes from the level in slot 1, and the target from the
 * brightness in slot 1, which falls back to the current position. moveTo and setCalibrationState
 * each queue one command and return makeOperation's Completable.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.CalibrationState;
import app.device.payload.DualByteSlots;
import app.device.payload.IndexedByteCommand;
import app.module.SensorModule;
import app.payload.Uint8;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Shade motor (see DemoShade). Position is the analog input (ByteFlagSlots slot 1, 0..100), the
 * target the analog output (DualByteSlots slot 1, written as on DimmerDevice), the motion state
 * the state machine (IndexedByteCommand slot 1, CalibrationState codes). The flags come from the
 * advert's error word: bit 0 overload, bit 1 temperature error, bit 2 not calibrated.
 */
public final class ShadeModule extends AbstractBleDevice implements SensorModule {
    private static final int ERROR_OVERLOAD = 1;
    private static final int ERROR_TEMPERATURE = 2;
    private static final int ERROR_NOT_CALIBRATED = 4;

    public ShadeModule(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    /**
     * Read again on every call; no flag value is cached here.
     */
    private int getErrorBits() {
        return getAdvertisement().getServiceData().getErrorCode().getValue();
    }

    @Override
    public boolean hasOverloadError() {
        return (getErrorBits() & ERROR_OVERLOAD) != 0;
    }

    @Override
    public boolean hasTemperatureError() {
        return (getErrorBits() & ERROR_TEMPERATURE) != 0;
    }

    @Override
    public boolean isCalibrated() {
        // The flag means not calibrated, so calibrated is that bit being clear; error code 5, for
        // example, is overload and not calibrated.
        return (getErrorBits() & ERROR_NOT_CALIBRATED) == 0;
    }

    @Override
    public double getPosition() {
        return DeviceExtensionsKt.getLevel(this, 1, 0.0);
    }

    @Override
    public double getTargetPosition() {
        return DeviceExtensionsKt.getBrightness(this, 1, getPosition());
    }

    @Override
    public CalibrationState getCalibrationState() {
        IndexedByteCommand commandData = (IndexedByteCommand) getDeviceFeature(Reflection.getOrCreateKotlinClass(IndexedByteCommand.class));
        // With no state feature reported, the shade counts as standing by.
        if (commandData == null) return CalibrationState.STAND_BY;

        // The slot byte is read as unsigned before the lookup, so a negative byte maps by its
        // value in 128..255.
        return CalibrationState.companion.fromValue(Uint8.FACTORY.fromByte(commandData.getSlot(1)));
    }

    @Override
    public Completable moveTo(double position) {
        DualByteSlots commandData = new DualByteSlots();
        // The position is doubled into one byte: 50.0 becomes 100, and 70.0 becomes 140, stored as
        // the signed byte -116 with the same bits. Fractions are truncated, so 33.7 gives 67.
        DualByteSlots.setSlot$default(commandData, 1, (byte) ((int) (position * 2.0)), (byte) 0, 4, null);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public Completable setCalibrationState(CalibrationState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        IndexedByteCommand indexedByte = new IndexedByteCommand();
        indexedByte.setSlot(1, state.getValue().toByte());

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, indexedByte, false, 2, null);

        return makeOperation(writer);
    }
}
