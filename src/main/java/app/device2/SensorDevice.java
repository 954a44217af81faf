package app.device2;

import android.bluetooth.BluetoothDevice;

import app.device.BoilerState;
import app.device.payload.IndexedByteCommand;
import app.device.payload.TemperatureControlCommand;
import app.device.payload.TemperatureInputCommand;
import app.module.PowerModule;
import ble.command.CommandWriter;

import t0.b_2;

import y1.f_2;
import y1.i_2;

public final class SensorDevice extends AbstractBleDevice implements PowerModule {
    public SensorDevice(BluetoothDevice device) {
        super(device);
        f_2.e(device, "device");
    }

    @Override
    public double getPower() {
        TemperatureInputCommand commandData = (TemperatureInputCommand) getDeviceFeature(i_2.a(TemperatureInputCommand.class));
        return commandData != null ? commandData.getTemperature(1) : 0.0;
    }

    @Override
    public BoilerState getSpectrum() {
        IndexedByteCommand commandData = (IndexedByteCommand) getDeviceFeature(i_2.a(IndexedByteCommand.class));
        if (commandData==null) return BoilerState.STB;

        return BoilerState.Companion.fromCode(commandData.getSlot(1));
    }

    @Override
    public int getMaxLevel() {
        TemperatureControlCommand commandData = (TemperatureControlCommand) getDeviceFeature(i_2.a(TemperatureControlCommand.class));
        return commandData != null ? (int) commandData.getTemperature(1) : 0;
    }

    @Override
    public b_2 setSpectrumAt(BoilerState state, double level) {
        f_2.e(state, "state");
        TemperatureControlCommand temperature = new TemperatureControlCommand();
        temperature.setTemperature(1, level);

        IndexedByteCommand indexedByte = new IndexedByteCommand();
        byte[] bytes = state.toBytes();
        indexedByte.setSlot(1, bytes[0]);

        CommandWriter writer = new CommandWriter(getName());
        if (level < 100.0) {
            CommandWriter.enqueueCommand(writer, temperature, false, 2, null);
        }
        CommandWriter.enqueueCommand(writer, indexedByte, false, 2, null);

        return this.makeOperation2(writer);
    }

    @Override
    public b_2 setSpectrum(BoilerState state) {
        f_2.e(state, "state");

        IndexedByteCommand indexedByte = new IndexedByteCommand();
        byte[] bytes = state.toBytes();
        indexedByte.setSlot(1, bytes[0]);

        CommandWriter writer = new CommandWriter(getName());
        CommandWriter.enqueueCommand(writer, indexedByte, false, 2, null);

        return this.makeOperation2(writer);
    }

}
