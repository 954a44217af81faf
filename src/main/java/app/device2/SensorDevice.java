/*
 * Controls a heating device by reading current temperature, target temperature and boiler state
 * from advertised features and writing the state and target back. heatTo and setBoilerState build
 * payloads and queue them in order on one CommandWriter, then return makeOperation's Completable,
 * so every queued command belongs to a single operation. Each read falls back to a fixed value
 * when its feature is absent.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.BoilerState;
import app.device.payload.IndexedByteCommand;
import app.device.payload.TemperatureControlCommand;
import app.device.payload.TemperatureInputCommand;
import app.module.PowerModule;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SensorDevice extends AbstractBleDevice implements PowerModule {
    public SensorDevice(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public double getTemperature() {
        TemperatureInputCommand commandData = (TemperatureInputCommand) getDeviceFeature(Reflection.getOrCreateKotlinClass(TemperatureInputCommand.class));
        // Reports 0.0 when no TemperatureInputCommand feature is known.
        return commandData != null ? commandData.getTemperature(1) : 0.0;
    }

    @Override
    public BoilerState getBoilerState() {
        IndexedByteCommand commandData = (IndexedByteCommand) getDeviceFeature(Reflection.getOrCreateKotlinClass(IndexedByteCommand.class));
        // STB is the state reported before any IndexedByteCommand feature is known.
        if (commandData==null) return BoilerState.STB;

        return BoilerState.companion.fromCode(commandData.getSlot(1));
    }

    @Override
    public int getTargetTemperature() {
        TemperatureControlCommand commandData = (TemperatureControlCommand) getDeviceFeature(Reflection.getOrCreateKotlinClass(TemperatureControlCommand.class));
        // The stored temperature is truncated toward zero, so 21.7 reports as 21.
        return commandData != null ? (int) commandData.getTemperature(1) : 0;
    }

    @Override
    public Completable heatTo(BoilerState state, double level) {
        Intrinsics.checkNotNullParameter(state, "state");
        TemperatureControlCommand temperature = new TemperatureControlCommand();
        temperature.setTemperature(1, level);

        IndexedByteCommand indexedByte = new IndexedByteCommand();
        byte[] bytes = state.toBytes();
        // Only the first byte of the state's encoding is sent.
        indexedByte.setSlot(1, bytes[0]);

        CommandWriter writer = new CommandWriter(getName());
        // A level of 100.0 or more sends only the state command and leaves the target unchanged.
        // For example, heatTo(s, 22.5) queues the temperature and then the state, while heatTo(s,
        // 100.0) queues the state alone.
        if (level < 100.0) {
            CommandWriter.enqueueCommandDefault(writer, temperature, false, 2, null);
        }
        CommandWriter.enqueueCommandDefault(writer, indexedByte, false, 2, null);

        return this.makeOperation(writer);
    }

    @Override
    public Completable setBoilerState(BoilerState state) {
        Intrinsics.checkNotNullParameter(state, "state");

        IndexedByteCommand indexedByte = new IndexedByteCommand();
        byte[] bytes = state.toBytes();
        indexedByte.setSlot(1, bytes[0]);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommandDefault(writer, indexedByte, false, 2, null);

        return this.makeOperation(writer);
    }

}
