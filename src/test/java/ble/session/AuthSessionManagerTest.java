/*
 * Checks the shell session's frame format byte by byte with Robolectric shadows in place of a
 * radio. The test connects BluetoothLeService to a GATT offering the shell service and write
 * characteristic, stores a pairing with a known device key, and attaches an AuthSessionManager.
 * The 0xA3 reply carries a nonce, from which the test derives the session key itself as device key
 * XOR nonce. Requests built by CommandWriter are then sent; `written` decrypts each frame with
 * that key and checks its CRC, while replies are built by encrypting a block and prepending a
 * status byte. The nonce must arrive before any request.
 */
package ble.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import app.crypto.Crc16;
import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.device.payload.DeviceName;
import app.device.payload.DualValueCommand;
import ble.command.CommandWriter;
import ble.shell.BleConnectionManager;
import ble.shell.ShellRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

/** The frames of the shell session (issue 5): a request as written to the module, its replies. */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionManagerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void requestFramesAreEncryptedWithTheSessionKeyAndRepliesChecked() throws Exception {
        // Pins Crc16 to a fixed value over the nine ASCII digits, so a change in the CRC's
        // parameters fails here before the frame checks.
        assertEquals(0xAEE7, Crc16.instance.calculate("123456789".getBytes(StandardCharsets.US_ASCII), 9).getValue());
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Permissions and an enabled adapter are needed for connect to return true.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        assertTrue(service.connect(ADDRESS, 0));
        // Lets the queued connection callbacks run, so getConnectedDevice returns the device whose
        // GATT is read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        BluetoothGatt gatt = shadowOf(service.getConnectedDevice()).getBluetoothGatts().get(0);
        BluetoothGattService shell = new BluetoothGattService(
                UUID.fromString(BluetoothLeService.companion.getServiceUuid()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Only the write characteristic is added; frames written to it are read back through the
        // shadow's latest written bytes.
        shell.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString(BluetoothLeService.companion.getCharacteristicUuid0001()),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(shell);
        gatt.discoverServices();

        byte[] deviceKey = new byte[16];
        // A 16-byte key, as the AES-128 cipher in aes() needs.
        Arrays.fill(deviceKey, (byte) 0x3C);
        PairedDevice pairing = new PairedDevice();
        pairing.setAddress(ADDRESS);
        pairing.setDeviceKey(deviceKey);
        // This user id appears as the first byte of each written frame, which written() asserts as
        // 2.
        pairing.setUserId((byte) 2);
        new DeviceKeyStore(app).saveDevice(pairing);
        AuthSessionManager session = new AuthSessionManager(new BleConnectionManager(app));
        session.attachService(service);
        byte[] nonce = new byte[16];
        // Nonce bytes go 0x00, 0x11, 0x22 and so on up to 0xFF.
        for (int i = 0; i < 16; i++) nonce[i] = (byte) (i * 17);
        session.onResponseReceived(prepend((byte) 0xA3, nonce));
        byte[] sessionKey = new byte[16];
        // Byte 1, for example, is 0x3C ^ 0x11 = 0x2D.
        for (int i = 0; i < 16; i++) sessionKey[i] = (byte) (deviceKey[i] ^ nonce[i]);

        // a 12-byte name goes in two chunks, the second after the module asks for it (0xA8)
        CommandWriter writer = new CommandWriter(ADDRESS);
        DeviceName name = new DeviceName();
        name.setDeviceName("Kitchen lamp");
        writer.enqueueCommand(name, true);
        ShellRequest request = (ShellRequest) writer.getPackets().get(0);
        assertTrue(session.sendRequest(request));
        // In the decrypted block, byte 1 is the name's total length, byte 2 the offset of this
        // chunk and the data starts at byte 3; the first chunk carries 10 of the 12 bytes.
        byte[] first = written(gatt, sessionKey);
        assertEquals((byte) 0xC1, first[0]);
        assertEquals(12, first[1]);
        assertEquals(0, first[2]);
        assertEquals("Kitchen la", new String(first, 3, 10, StandardCharsets.UTF_8));
        // The second chunk is written only after this reply.
        session.onResponseReceived(new byte[]{(byte) 0xA8});
        byte[] second = written(gatt, sessionKey);
        // The second chunk starts at offset 10 and carries the last 2 bytes, with the byte after
        // them zero.
        assertEquals(10, second[2]);
        assertEquals("mp", new String(second, 3, 2, StandardCharsets.UTF_8));
        assertEquals(0, second[5]);

        // a reply: status 0, then the block with total length, offset, data and CRC
        writer.enqueueData(new DualValueCommand(), new byte[]{4}, false);
        ShellRequest read = (ShellRequest) writer.getPackets().get(1);
        assertTrue(session.sendRequest(read));
        // The read request's block: leading byte, data length 1, offset 0, then the single data
        // byte 4.
        assertArrayEquals(new byte[]{(byte) 0x7E, 1, 0, 4}, Arrays.copyOf(written(gatt, sessionKey), 4));
        // Reply block: total length 2 at byte 1, offset 0 at byte 2, data 4 and 1 at bytes 3 and
        // 4, and the CRC of bytes 0 to 13 stored little-endian in bytes 14 and 15.
        byte[] block = new byte[16];
        block[1] = 2;
        block[3] = 4;
        block[4] = 1;
        Crc16.instance.calculate(block, 14).writeTo(block, 14, java.nio.ByteOrder.LITTLE_ENDIAN);
        session.onResponseReceived(prepend((byte) 0, aes(Cipher.ENCRYPT_MODE, sessionKey, block)));
        assertEquals(0, read.getResponseStatus());
        // The data is cut to the total length given in byte 1, two bytes here.
        assertArrayEquals(new byte[]{4, 1}, read.getResponseData());

        // Cleared so the next assertion sees only what the corrupted reply does.
        read.setResponseData(null);
        // Flipping one bit of the stored CRC makes it disagree with the block while the data stays
        // the same.
        block[15] ^= 1;
        session.onResponseReceived(prepend((byte) 0, aes(Cipher.ENCRYPT_MODE, sessionKey, block)));
        // A CRC mismatch is reported as status 3 instead of 0.
        assertEquals(3, read.getResponseStatus());
    }

    /** The 18 bytes last written to the shell characteristic: user id, flags, encrypted block. */
    private static byte[] written(BluetoothGatt gatt, byte[] key) throws Exception {
        // Runs the queued write so the shadow records its bytes.
        shadowOf(Looper.getMainLooper()).idle();
        byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
        // 18 bytes: user id, a flags byte, and one 16-byte encrypted block.
        assertEquals(18, frame.length);
        assertEquals(2, frame[0]);
        byte[] block = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(frame, 2, 18));
        // Rebuilds the stored CRC from bytes 14 and 15, low byte first.
        assertEquals(Crc16.instance.calculate(block, 14).getValue(), (block[14] & 0xFF) | (block[15] & 0xFF) << 8);
        return block;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        // ECB with no padding needs input in whole 16-byte blocks; every block here is exactly
        // one.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] prepend(byte status, byte[] data) {
        byte[] out = new byte[data.length + 1];
        out[0] = status;
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
