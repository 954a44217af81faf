/*
 * Controls a dimmable light. Brightness and on/off are read from advertised features through
 * DeviceExtensionsKt, while setPower and setBrightness each send one slot-1 payload through a
 * CommandWriter and makeOperation. Before sending, setPower checks that the advertisement was
 * valid; for a private device whose advertisement is not valid, it starts a security-state read
 * with the key store and fails without sending anything.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;

import app.crypto.DeviceKeyStore;
import app.device.DeviceType;
import app.device.model.AttributeType;
import app.device.payload.BitFlagSlots;
import app.device.payload.DualByteSlots;
import app.module.DimmerModule;
import ble.command.CommandWriter;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;

public final class DimmerDevice extends AbstractBleDevice implements DimmerModule {
    public DimmerDevice(BluetoothDevice device) {
        super(device);
        Intrinsics.checkNotNullParameter(device, "device");
    }

    @Override
    public double getBrightness() {
        // Reads slot 1 and returns -1.0 when no DualByteSlots feature has been reported, which
        // keeps "unknown" apart from a real 0.0.
        return DeviceExtensionsKt.getBrightness(this, 0, -1.0, 1, null);
    }

    @Override
    public Completable setPower(boolean on) {
        // Non-private devices skip this branch and send the command even when the advertisement is
        // not valid.
        if (!this.isAdvertisementValid()) {
            if (this.getAccessState() == DeviceType.PRIVATE) {
                DeviceKeyStore keyStore = new DeviceKeyStore(getContext());

                // The security read is started and left to run without being awaited, so this call
                // fails even if that read later succeeds.
                this.readSecurityState(keyStore).subscribe();
                Completable error = Completable.error(new Throwable("No valid Broadcast Key!"));
                return error;


            }
        }

        BitFlagSlots commandData =new BitFlagSlots();
        commandData.setSlot(1, on ? BitFlagSlots.getOnValue() :BitFlagSlots.getOffValue());




        CommandWriter writer = new CommandWriter(getName());

        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return makeOperation(writer);
    }

    @Override
    public boolean isOn() {
        return DeviceExtensionsKt.isOutputOn(this, 0, 1, null);
    }

    @Override
    public Byte getSettingValue(AttributeType key){
        Intrinsics.checkNotNullParameter(key, "key");
        Byte value;
        switch(key) {
            case DEFAULT_STATE:
                // Each known key maps to a fixed byte, and keys not listed return null.
                value = (byte) 0;
                return value;
            case LIGHT_SWITCH:
                value = (byte) 1;
                return value;
            case LIGHT_SOURCE:
                value = (byte) 2;

                return value;
        }



        return null;
    }


    @Override
    public Completable setBrightness(double level) {
        DualByteSlots commandData = new DualByteSlots();
        // Converts back to the raw unit that getBrightness reads. The (int) cast truncates toward
        // zero, so 37.3 becomes 74 and 50.0 becomes 100, which read back as 37.0 and 50.0.
        DualByteSlots.setSlot$default(commandData, 1, (byte)((int)(level * 2.0)), (byte)0, 4, null);

        CommandWriter writer = new CommandWriter(this.getName());
        CommandWriter.enqueueCommandDefault(writer, commandData, false, 2, null);

        return this.makeOperation(writer);
    }
}
