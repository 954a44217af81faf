/*
 * Runs an encrypted, chunked request and reply exchange with the connected BLE device over one
 * characteristic. attachService must come first, because it sets the service and key store that
 * send() relies on; sendRequest then stores the request, and send() cuts its payload into chunks
 * of up to 10 bytes. Each chunk goes out as user id and flags followed by a 16-byte block
 * encrypted with a session key. onResponseReceived dispatches on the first reply byte: a nonce
 * reply refreshes the nonce used to derive the next key, an acknowledgement triggers the next
 * chunk, and data replies are decrypted into the request's response buffer before the connection
 * manager is told the command finished.
 */
package ble.session;

import app.crypto.Crc16;
import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.crypto.PassphraseCipher;
import app.payload.HexCodec;
import app.payload.Logger;
import app.payload.Uint16;

import ble.shell.BleConnectionManager;
import ble.shell.ShellRequest;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.nio.ByteOrder;
import java.util.Objects;
import java.util.UUID;

import R.OpCodes;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import shell.ShellReceiver;

import kotlin.jvm.functions.Function1;

public final class AuthSessionManager {
    private final BleConnectionManager seedLib;
    /**
     * Overwritten in place only by a nonce (R) reply, and read on every send to build the session
     * key.
     */
    private final byte[] nonceKey;
    /**
     * Receiver built around this manager; attachService registers it and release unregisters it.
     */
    private final ShellReceiver retryHelper;
    private DeviceKeyStore keyStore;
    private BluetoothLeService bluetoothService;
    private ShellRequest request;
    /**
     * Replaced on every send(); decryptPayload uses the key set by the most recent frame sent, so
     * a reply is decrypted with the key of the frame before it.
     */
    private byte[] sessionKey;
    /**
     * First clear byte of every outgoing frame; 0 when the device has no stored key record.
     */
    private byte userId;

    public AuthSessionManager(BleConnectionManager seedLib) {
        this.seedLib = seedLib;
        // Both buffers hold 16 bytes, which matches the 16-byte copies in send() and the loop
        // bound in deriveSessionKey.
        this.sessionKey = HexCodec.INSTANCE.fromHex("00000000000000000000000000000000");
        this.nonceKey = HexCodec.INSTANCE.fromHex("00000000000000000000000000000000");
        this.retryHelper = new ShellReceiver(this);
    }

    public final void release() {
        // With the service cleared, sendRequest returns false until attachService runs again.
        this.bluetoothService = null;
        this.retryHelper.unregister();
    }

    public final void onWriteResult(int status) {
        // The opcode byte is turned to hex text and parsed base 16, so it is compared as an
        // unsigned value: a byte 0xFF matches status 255, though its raw Java value is -1.
        Integer activateStatusCode = Integer.valueOf(HexCodec.INSTANCE.toHex(new byte[]{OpCodes.INSTANCE.getValueU()}), 16);
        if (activateStatusCode != null && status == activateStatusCode.intValue()) {
            BluetoothLeService bluetoothLeService = this.bluetoothService;
            BluetoothDevice connectedDevice = bluetoothLeService.getConnectedDevice();
            String address = connectedDevice.getAddress();

            // a failed connect is retried once
            boolean connected = this.seedLib.connect(address, true, 0);
            if (!connected) {
                this.seedLib.connect(address, true, 0);
            }
        }
        // Every write result, matching or not, is recorded on the current request and passed to
        // its aux callback if one is set.
        ShellRequest shellRequest = this.request;
        if (shellRequest != null) {
            shellRequest.setWriteStatus(status);

            Function1 auxCallback = shellRequest.getAuxCallback();
            if (auxCallback != null) {
                auxCallback.invoke(shellRequest);
            }
        }
    }

    public final void attachService(BluetoothLeService bluetoothLeService) {
        this.bluetoothService = bluetoothLeService;
        Context applicationContext = bluetoothLeService.getApplicationContext();
        // The key store is built from the service's application context, so attachService must run
        // before send() looks up device keys.
        DeviceKeyStore deviceKeyStore = new DeviceKeyStore(applicationContext);
        this.keyStore = deviceKeyStore;

        this.retryHelper.register(bluetoothLeService.getApplicationContext());
    }

    public final boolean sendRequest(ShellRequest request) {
        if (request == null) {
            Logger.INSTANCE.error("BLEDEV", "sendRequest() request == null");
            return false;
        }
        if (this.bluetoothService == null) {
            Logger.INSTANCE.error("BLEDEV", "mBluetoothLeService == null");
            return false;
        }
        // Replies in onResponseReceived act on this field, so a new sendRequest replaces any
        // request still waiting for replies.
        this.request = request;
        return send();
    }

    private final boolean send() {
        ShellRequest request = this.request;
        if (request == null) {
            Logger.INSTANCE.error("BLEDEV", "send() request == null");
            return false;
        }
        if (request.getPayload() == null) {
            Logger.INSTANCE.error("BLEDEV", "send() request.payload");
            return false;
        }
        ShellRequest shellRequest = this.request;
        // The request's state is its send offset, the number of payload bytes already framed.
        byte offset = shellRequest.getState();
        ShellRequest shellRequest2 = this.request;
        byte[] payload = shellRequest2.getPayload();
        // Refuses once the whole payload has gone, but an empty payload (length 0, state 0) passes
        // and goes out as one frame with no data bytes.
        if (offset == payload.length) {
            ShellRequest shellRequest3 = this.request;
            byte[] currentPayload = shellRequest3.getPayload();
            if (currentPayload.length > 0) {
                Logger.INSTANCE.error("BLEDEV", "send() request.offset == request.payload.length");
                return false;
            }
        }
        BluetoothLeService bluetoothLeService = this.bluetoothService;
        if (bluetoothLeService == null) {
            Logger.INSTANCE.error("BLEDEV", "send() mBluetoothLeService == null");
            return false;
        }
        BluetoothDevice connectedDevice = bluetoothLeService.getConnectedDevice();
        if (connectedDevice == null) {
            Logger.INSTANCE.error("BLEDEV", "send() device == null");
            return false;
        }

        DeviceKeyStore deviceKeyStore = this.keyStore;
        String address = connectedDevice.getAddress();
        PairedDevice loadDevice = deviceKeyStore.loadDevice(address);
        // Without a stored record the frame carries user id 0 and the nonce itself is the key;
        // with one, the key is the device key mixed with the nonce.
        if (loadDevice == null) {
            Logger.INSTANCE.verbose("SHELL", "keyRecord is null for : " + connectedDevice.getAddress());
            this.userId = 0;
            System.arraycopy(this.nonceKey, 0, this.sessionKey, 0, 16);
        } else {
            Logger logger = Logger.INSTANCE;
            logger.verbose("SHELL", "keyRecord userID : " + loadDevice.getUserId());
            this.userId = loadDevice.getUserId();
            this.sessionKey = deriveSessionKey(loadDevice.getDeviceKey(), this.nonceKey);
        }
        Logger.INSTANCE.debug("Retry", "keyRecord is : " + (loadDevice != null));
        Logger.INSTANCE.debug("Retry", "userId is : " + HexCodec.INSTANCE.toHex(new byte[]{this.userId}));
        Logger.INSTANCE.debug("Retry", "nonceKey is : " + HexCodec.INSTANCE.toHex(this.nonceKey));
        // frame: user id, flags, then the encrypted 16-byte block
        // (opcode, payload length, offset, up to 10 payload bytes, CRC at 14)
        byte[] plain = new byte[18];
        plain[0] = this.userId;
        ShellRequest shellRequest5 = this.request;
        plain[1] = shellRequest5.getFlagBits();
        byte[] head = new byte[16];
        ShellRequest shellRequest6 = this.request;
        head[0] = shellRequest6.getOpCode();
        ShellRequest shellRequest7 = this.request;
        byte[] payload2 = shellRequest7.getPayload();
        // The device gets the total length in byte 1 and this chunk's offset in byte 2, which lets
        // it place each chunk.
        head[1] = (byte) payload2.length;
        ShellRequest shellRequest8 = this.request;
        head[2] = shellRequest8.getState();
        ShellRequest shellRequest9 = this.request;
        byte[] payload3 = shellRequest9.getPayload();
        int payloadLength = payload3.length;
        ShellRequest shellRequest10 = this.request;
        int remaining = payloadLength - shellRequest10.getState();
        // Example: a 25-byte payload goes out as chunks of 10, 10 and 5 as state moves 0, 10, 20,
        // 25; another send() is then refused by the check above.
        int chunkLength = remaining > 10 ? 10 : remaining;
        System.arraycopy(shellRequest10.getPayload(), shellRequest10.getState(), head, 3, chunkLength);
        ShellRequest shellRequest11 = this.request;
        byte state = shellRequest11.getState();
        ShellRequest shellRequest12 = this.request;
        // State advances before the write, so a later send() takes the next chunk even if this
        // write fails.
        shellRequest12.setState((byte) (state + chunkLength));
        Uint16 calculated = Crc16.calculateWithDefaults(Crc16.instance, head, 0, 2, null);
        // The CRC sits at bytes 14 and 15, little-endian, after the data area at 3 to 12; this
        // code never writes byte 13.
        calculated.writeTo(head, 14, ByteOrder.LITTLE_ENDIAN);
        this.seedLib.logMessage("msg " + HexCodec.INSTANCE.toHex(head));
        byte[] encrypted = encryptPayload(head);
        // The encrypted block follows the two clear header bytes.
        System.arraycopy(encrypted, 0, plain, 2, encrypted.length);
        this.seedLib.logMessage("sending " + HexCodec.INSTANCE.toHex(plain));
        BluetoothLeService.Companion companion = BluetoothLeService.companion;
        UUID serviceUuid = UUID.fromString(companion.getServiceUuid());
        UUID characteristicUuid = UUID.fromString(companion.getCharacteristicUuid0001());
        BluetoothLeService bluetoothLeService2 = this.bluetoothService;
        // This write result is what sendRequest returns; replies come later through
        // onResponseReceived.
        boolean ok = bluetoothLeService2.writeCharacteristic(serviceUuid, characteristicUuid, plain);
        Logger.INSTANCE.error("BLEDEV", "send() wyszlo " + ok);
        Logger.INSTANCE.debug("Retry", "wyszlo is : " + ok);
        return ok;
    }

    public final void onResponseReceived(byte[] data) {
        if (data == null || data.length < 1) {
            this.seedLib.logMessage("Received invalid data");
            return;
        }
        this.seedLib.logMessage("Received: " + HexCodec.INSTANCE.toHex(data));
        // The first byte is the status, and the rest is the payload.
        byte receivedStatus = data[0];
        byte[] receivedPayload = new byte[data.length - 1];
        System.arraycopy(data, 1, receivedPayload, 0, receivedPayload.length);
        Logger.INSTANCE.info("SHELLDUMP", "onResponseReceived() " + HexCodec.INSTANCE.toHex(data) + " | status: " + HexCodec.INSTANCE.toHex(new byte[]{receivedStatus}));
        // This only logs; each branch below that uses the request checks it again.
        if (this.request == null) {
            this.seedLib.logMessage("request is null");
        }
        if (receivedStatus == OpCodes.INSTANCE.getValueB()) {
            ShellRequest shellRequest = this.request;
            if (shellRequest == null) {
                return;
            }
            shellRequest.setResponseStatus(receivedStatus);
            // Only a 16-byte block carries data; any other length ends the command with an empty
            // response.
            if (receivedPayload.length == 16) {
                byte[] decrypted = decryptPayload(receivedPayload);
                this.seedLib.logMessage("Received[d]: " + HexCodec.INSTANCE.toHex(decrypted));
                Logger.INSTANCE.error("SHELL", HexCodec.INSTANCE.toHex(decrypted) + "  ===  " + receivedStatus);
                // The decrypted block has the outgoing layout: total length at 1, offset at 2,
                // data from 3 and CRC at 14.
                byte totalLength = decrypted[1];
                byte offset = decrypted[2];
                Uint16.Factory factory = Uint16.FACTORY;
                Uint16 readFrom = factory.readFrom(decrypted, 14, ByteOrder.LITTLE_ENDIAN);
                ShellRequest shellRequest3 = this.request;
                // kept here: a retry on another thread may reset the request's data meanwhile
                byte[] responseData = shellRequest3.getResponseData();
                // The buffer is made on a reply's first chunk, sized from the total length, and
                // later chunks fill the same array.
                if (responseData == null && totalLength >= 0) {
                    responseData = new byte[totalLength];
                    shellRequest3.setResponseData(responseData);
                }
                Uint16 expectedCrc = Crc16.instance.calculate(decrypted, 14);
                // On a CRC mismatch nothing is copied; status 3 is set and the command ends.
                if (!Objects.equals(readFrom, expectedCrc)) {
                    ShellRequest shellRequest5 = this.request;
                    shellRequest5.setResponseStatus((byte) 3);
                    this.seedLib.onShellCommandFinished();
                    return;
                }
                // Example: for a total of 15, the chunk at offset 0 copies 10 bytes, and 10 ≠ 15
                // so it waits; the chunk at offset 10 copies 5, reaching 15, and the command
                // finishes.
                int remaining = totalLength - offset;
                int remainingLength = remaining > 10 ? 10 : remaining;
                System.arraycopy(decrypted, 3, responseData, offset, remainingLength);

                byte received = (byte) (remainingLength + offset);
                if (received != totalLength) {
                    return;
                }
                this.seedLib.onShellCommandFinished();
                return;
            }
            ShellRequest shellRequest7 = this.request;
            shellRequest7.setResponseData(new byte[0]);
            this.seedLib.onShellCommandFinished();
            return;
        }
        // A 16-byte nonce is stored for the next send() and activates the shell; a nonce of any
        // other length is ignored.
        if (receivedStatus == OpCodes.INSTANCE.getValueR()) {
            if (receivedPayload.length != 16) {
                this.seedLib.logMessage("Received invalid nonce");
                return;
            } else {
                System.arraycopy(receivedPayload, 0, this.nonceKey, 0, 16);
                this.seedLib.onShellActivated(true);
                return;
            }
        }
        // Acknowledgement of a chunk: with no extra data the next chunk is sent, and once all are
        // sent send() refuses, so nothing more goes out.
        if (receivedStatus == OpCodes.INSTANCE.getValueW()) {
            ShellRequest shellRequest8 = this.request;
            if (shellRequest8 == null) {
                return;
            }
            shellRequest8.setResponseStatus(receivedStatus);
            ShellRequest shellRequest9 = this.request;
            // A request carrying extra data ends at the first acknowledgement.
            if (shellRequest9.getExtraData() != null) {
                this.seedLib.onShellCommandFinished();
                return;
            } else {
                send();
                return;
            }
        }
        // These statuses delete the device's stored key, so the next send uses user id 0 with the
        // nonce as key; control then falls through to finish the command.
        if (receivedStatus == OpCodes.INSTANCE.getValueP() || receivedStatus == OpCodes.INSTANCE.getValueV()) {
            DeviceKeyStore deviceKeyStore = this.keyStore;
            BluetoothLeService bluetoothLeService = this.bluetoothService;
            BluetoothDevice connectedDevice = bluetoothLeService.getConnectedDevice();
            String address = connectedDevice.getAddress();
            deviceKeyStore.removeDevice(address);
        }
        // Any other status also ends the command, with that status recorded.
        ShellRequest shellRequest10 = this.request;
        if (shellRequest10 == null) {
            return;
        }
        shellRequest10.setResponseStatus(receivedStatus);
        this.seedLib.onShellCommandFinished();
    }

    private byte[] encryptPayload(byte[] toEncrypt) {
        return PassphraseCipher.INSTANCE.encrypt(toEncrypt, this.sessionKey);
    }

    private byte[] decryptPayload(byte[] toDecrypt) {
        // Works only if sessionKey is unchanged since the frame that prompted this reply.
        return PassphraseCipher.INSTANCE.decrypt(toDecrypt, this.sessionKey);
    }

    // session key = device key XOR nonce
    private byte[] deriveSessionKey(byte[] key, byte[] nonce) {
        this.seedLib.logMessage("Nonce " + HexCodec.INSTANCE.toHex(nonce));
        byte[] output = new byte[16];
        for (int i = 0; i < 16; i++) {
            output[i] = (byte) (key[i] ^ nonce[i]);
        }
        return output;
    }


}
