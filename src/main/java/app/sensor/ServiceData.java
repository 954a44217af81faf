/*
 * Parses one BLE service-data advertisement into a device status, an error code and a list of
 * decoded commands. The constructor runs parse and throws when it returns false. Parse checks the
 * 16-bit service UUID and reads the status byte; for non-OTA frames it then decrypts a 16-byte
 * block that holds a run of commands, ended by a zero id and followed by zero padding. A malformed
 * command list does not stop construction but sets hasError, which makes getCommand return null
 * for every class.
 */
package app.sensor;

import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.crypto.PassphraseCipher;
import app.device.DeviceType;
import app.device.payload.Command;
import app.payload.HexCodec;
import app.payload.Logger;
import app.payload.ServiceUuid;
import app.payload.Uint16;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

public final class ServiceData {
    private DeviceStatus property;
    private Uint16 errorCode;
    private ArrayList<Command> commands;
    private boolean hasError;
    /**
     * Starts as 16 bytes so parse can copy the encrypted block into it. After a full parse it
     * holds the decrypted bytes; for OTA frames it stays as this initial array.
     */
    private byte[] payload;
    private final DeviceKeyStore keyManager;
    private final String deviceAddress;

    public ServiceData(byte[] serviceDataBytes, DeviceKeyStore keyManager, String deviceAddress, boolean useBroadcastKey) {
        Intrinsics.checkNotNullParameter(serviceDataBytes, "serviceDataBytes");
        Intrinsics.checkNotNullParameter(keyManager, "keyManager");
        Intrinsics.checkNotNullParameter(deviceAddress, "deviceAddress");
        payload = new byte[16];
        Logger.INSTANCE.error("SENSOR", "new ServiceData");
        this.keyManager = keyManager;
        this.deviceAddress = deviceAddress;

        // Must exist before parse runs, because parse appends decoded commands to it.
        commands = new ArrayList<>();

        if (!parse(serviceDataBytes, useBroadcastKey)) {
            Logger.INSTANCE.error("SENSOR", "Unable to parse service data2");
            throw new IllegalArgumentException("Unable to parse service data2");
        }
    }

    private final boolean parse(byte[] serviceDataBytes, boolean useBroadcastKey) {
        int pos = 0;

        if (serviceDataBytes == null) {
            Logger.INSTANCE.error("XXX", "serviceDataBytes is null");
            return false;
        }
        // Three bytes cover the UUID and the status byte, which is the least an OTA frame needs.
        if (serviceDataBytes.length < 3) {
            Logger.INSTANCE.error("XXX", "serviceDataBytes too short LEN: " + serviceDataBytes.length);
            return false;
        }
        // Bytes 0 and 1, low byte first, are compared with the 16-bit form of the service UUID
        // from BluetoothLeService.
        Uint16 service = Uint16.FACTORY.readFrom(serviceDataBytes, ByteOrder.LITTLE_ENDIAN);
        Logger.INSTANCE.error("XXX", "Service uuid " + HexCodec.INSTANCE.toHex(service.toBytes(ByteOrder.BIG_ENDIAN)));
        UUID serviceUUID = UUID.fromString(BluetoothLeService.companion.getServiceUuid());

        if (!Intrinsics.areEqual(service, new ServiceUuid(serviceUUID).toUint16())) {
            Logger.INSTANCE.error("XXX", "wrong service uuid");
            return false;
        }
        Logger.INSTANCE.error("SENSOR", "PROPERTY " + HexCodec.INSTANCE.toHex(serviceDataBytes));
        byte property = serviceDataBytes[2];
        this.property = new DeviceStatus(property);

        // OTA frames stop here with error code 0 and no commands, so their length is never
        // checked.
        if (getProperty().getMode() == DeviceType.OTA) {
            Logger.INSTANCE.error("PARSER", "In OTA");
            this.errorCode = Uint16.FACTORY.fromInt(0);
            return true;
        }

        // The full layout is: bytes 0-1 UUID, 2 status, 3-4 error code with the high byte first,
        // 5-20 encrypted block, 21-24 marker.
        if (serviceDataBytes.length != 25) {
            Logger.INSTANCE.error("XXX", "serviceDataBytes " + serviceDataBytes + " LEN: " + serviceDataBytes.length);

            return false;
        }

        errorCode = Uint16.FACTORY.readFrom(serviceDataBytes, 3, ByteOrder.BIG_ENDIAN);
        Logger.INSTANCE.error("XXX", "Error byte " + HexCodec.INSTANCE.toHex(getErrorCode().toBytes(ByteOrder.BIG_ENDIAN)));

        System.arraycopy(serviceDataBytes, 5, payload, 0, payload.length);
        byte[] marker = new byte[]{serviceDataBytes[21], serviceDataBytes[22], serviceDataBytes[23], serviceDataBytes[24]};

        byte[] key = null;
        // Only private devices take a key from the key store. A missing record fails the parse,
        // and useBroadcastKey chooses between the record's broadcast key and its device key.
        if (getProperty().getMode() == DeviceType.PRIVATE) {
            PairedDevice record = keyManager.loadDevice(deviceAddress);
            if (record == null) {
                Logger.INSTANCE.error("XXX", "record = null ");

                return false;
            }
            key = useBroadcastKey ? record.getEffectiveBroadcastKey() : record.getDeviceKey();
            Logger.INSTANCE.error("XXX", "useBroadcastKey " + useBroadcastKey);

        }
        if (key == null) {
            key = new byte[16];
        }
        // the last four advert bytes are mixed into the first four key bytes
        for (int i = 0; i < 4; i++) {
            key[i] = (byte) (key[i] ^ marker[i]);
        }
        // The decrypted result replaces payload, which equals later compares.
        payload = PassphraseCipher.INSTANCE.decrypt(payload, key);
        Logger.INSTANCE.error("XXX", "payload " + HexCodec.INSTANCE.toHex(payload));
        // commands follow each other until a zero id
        while (pos < payload.length) {
            pos++;
            byte id = payload[pos - 1];

            // A zero id ends the list; pos already points past it, so the padding check starts on
            // the next byte.
            if (id == 0) {
                break;
            }

            Logger.INSTANCE.error("OPCODER", "---");
            Logger.INSTANCE.error("OPCODER", "ShellCommand.commandFromCode(id) " + id);
            Command command = Command.Companion.fromCode(id);

            // An unknown id keeps the object but marks it as errored. Commands parsed so far stay
            // in the list, but getCommand hides them.
            if (command == null) {
                Logger.INSTANCE.error("XXX", "command failure ");
                this.hasError = true;

                return true;
            } else {
                Logger.INSTANCE.error("OPCODER", "ShellCommand.commandFromCode(id)  add " + id);
                Logger.INSTANCE.error("OPCODER", "---");
                int advLen = command.parseAdvert(payload, pos);
                // parseAdvert returns how many bytes after the id the command used, and a negative
                // count or one that runs past the block's end is rejected. Example: an id at index
                // 0 with a 3-byte body moves pos from 1 to 4.
                if (advLen < 0 || advLen > payload.length - pos) {
                    Logger.INSTANCE.error("XXX", "command length out of range " + advLen + " at pos " + pos);
                    this.hasError = true;

                    return true;
                }
                commands.add(command);
                pos += advLen;
            }
        }

        // pos is still 0 only if the decrypted block is empty, because the loop advances pos
        // before reading each id. After decryption this is the only case that fails construction.
        if (pos == 0) {
            Logger.INSTANCE.error("XXX", "position == 0");
            this.hasError = true;
            return false;
        }

        // the rest of the payload must be zero padding
        while (pos < payload.length) {
            pos++;
            byte id = payload[pos - 1];

            // A non-zero byte after the terminator marks the frame as errored but keeps it.
            if (id != 0) {
                Logger.INSTANCE.info("PARSER", "inv byte " + id + " at pos " + pos);
                Logger.INSTANCE.error("XXX", "id != 00");

                this.hasError = true;
                return true;
            }
        }

        return true;
    }

    /**
     * parse sets errorCode on every path that returns true, so a constructed object never throws
     * here.
     */
    public final Uint16 getErrorCode() {
        Uint16 value = this.errorCode;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorCode");
        }

        return value;
    }

    /**
     * Returns the first decoded command whose runtime class equals klass, so when several commands
     * share a class the earlier one wins.
     */
    public final Command getCommand(KClass klass) {
        Intrinsics.checkNotNullParameter(klass, "klass");
        if (this.hasError()) {
            return null;
        } else {

            Iterator<Command> iterator = this.commands.iterator();
            while (iterator.hasNext()) {
                Command command = iterator.next();
                if (Intrinsics.areEqual(klass, Reflection.getOrCreateKotlinClass(command.getClass()))) {
                    return command;
                }
            }
            return null;
        }

    }

    /**
     * Like errorCode, property is set before any successful return from parse.
     */
    public final DeviceStatus getProperty() {
        DeviceStatus value = this.property;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("property");
        }

        return value;
    }

    public final boolean hasError() {
        return this.hasError;
    }

    /**
     * Equality uses only status, error code and payload bytes; the command list and hasError are
     * not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (other instanceof ServiceData) {
            ServiceData that = (ServiceData) other;
            if (!Intrinsics.areEqual(this.getProperty(), that.getProperty())) {
                return false;
            } else if (!Intrinsics.areEqual(this.getErrorCode(), that.getErrorCode())) {
                return false;
            } else {
                return Arrays.equals(this.payload, ((ServiceData) other).payload);
            }
        } else {
            return false;
        }
    }

}
