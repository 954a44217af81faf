/*
 * Builds raw scan records byte by byte and parses them with AdvertisementData, a DeviceKeyStore
 * and the sender's address. Each record holds a flags field, an optional manufacturer-data field
 * and a service-data field whose command bytes are AES-encrypted and followed by a marker. The
 * first test reads a public record and checks that a wrong service UUID and a broadcast-only
 * status are rejected with exact messages. The second saves a pairing, parses a private record,
 * then parses one without manufacturer data that reuses the cached manufacturer record for the
 * same address.
 */
package app.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.device.DeviceType;
import app.device.payload.BitFlagSlots;
import app.device.payload.CompactByteSlots;
import app.device.payload.DualByteSlots;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.Reflection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scan records as a module sends them (issue 5), parsed into the commands its device class reads. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementDataTest {
    /**
     * The marker is appended after the ciphertext and also XORed into the first four key bytes by
     * serviceData.
     */
    private static final byte[] MARKER = {0x12, 0x34, 0x56, 0x78};
    // outputs 1 and 2 (2 on), two binary inputs, dimmer slot 1 at 100, then the zero end
    private static final byte[] COMMANDS = {0x01, 0x03, 0x02, 0x02, 0x03, 0x11, 0x22, 0x03, 0x01, 100};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The key store is backed by the test application, so a pairing saved in one test is read back
     * by AdvertisementData.
     */
    private final DeviceKeyStore keys = new DeviceKeyStore(app);

    @Test
    public void publicAdvertIsReadWithTheZeroKeyAndTheMarker() throws Exception {
        AdvertisementData advert = new AdvertisementData(
                record(msd(5), serviceData(0xFEE6, 0x02, new byte[16], COMMANDS)), keys, "00:11:22:33:44:01", app);
        assertEquals(DeviceType.PUBLIC, advert.getStatus().getMode());
        assertEquals(310, advert.getManufacturerData().getProductCode().getValue());
        assertEquals(0xA23, advert.getManufacturerData().getModelId().getValue()); // version 5: the legacy serial
        ServiceData data = advert.getServiceData();
        assertFalse(data.hasError());
        // Slot 2 reads 1 because COMMANDS marks output 2 as on.
        assertEquals(1, ((BitFlagSlots) data.getCommand(Reflection.getOrCreateKotlinClass(BitFlagSlots.class))).getSlotValue(2));
        assertEquals(100, ((DualByteSlots) data.getCommand(Reflection.getOrCreateKotlinClass(DualByteSlots.class))).getFirstValue(1));

        byte[] otherService = record(msd(5), serviceData(0xFEE7, 0x02, new byte[16], COMMANDS));
        // This record is identical to the accepted one except for its status byte, 0x21.
        byte[] broadcastOnly = record(msd(5), serviceData(0xFEE6, 0x21, new byte[16], COMMANDS));
        String[] errors = {"Unable to parse service data2", "Broadcast only"};
        byte[][] rejected = {otherService, broadcastOnly};
        for (int i = 0; i < rejected.length; i++) {
            try {
                new AdvertisementData(rejected[i], keys, "00:11:22:33:44:02", app);
                // If no exception is thrown, the test fails with the expected message as its text;
                // if one is thrown, its message must match exactly.
                fail(errors[i]);
            } catch (IllegalArgumentException expected) {
                assertEquals(errors[i], expected.getMessage());
            }
        }
    }

    @Test
    public void privateAdvertUsesThePairingAndACachedManufacturerRecord() throws Exception {
        String address = "00:11:22:33:44:03";
        byte[] broadcastKey = new byte[16];
        Arrays.fill(broadcastKey, (byte) 0x6B);
        PairedDevice pairing = new PairedDevice();
        pairing.setAddress(address);
        pairing.setBroadcastKey(broadcastKey);
        // The pairing must be saved under the address before parsing, so the private record is
        // decrypted with its broadcast key.
        keys.saveDevice(pairing);
        // This parse only fills the manufacturer-data cache for the address; its result is not
        // used.
        new AdvertisementData(record(msd(0x10), serviceData(0xFEE6, 0x03, broadcastKey, COMMANDS)), keys, address, app);

        // the next record lacks manufacturer data: the cached one (extended, version 0x10) serves
        byte[] outputOff = COMMANDS.clone();
        // Clears output 2's state byte, so slot 2 reads 0 below.
        outputOff[2] = 0;
        AdvertisementData next = new AdvertisementData(record(serviceData(0xFEE6, 0x03, broadcastKey, outputOff)), keys, address, app);
        assertEquals(0x10, next.getManufacturerData().getVersionCode().getValue());
        assertEquals(DeviceType.PRIVATE, next.getStatus().getMode());
        ServiceData data = next.getServiceData();
        assertEquals(0, ((BitFlagSlots) data.getCommand(Reflection.getOrCreateKotlinClass(BitFlagSlots.class))).getSlotValue(2));
        // The compact slots rebuild exactly bytes 3 to 5 of COMMANDS.
        assertArrayEquals(new byte[]{0x03, 0x11, 0x22},
                ((CompactByteSlots) data.getCommand(Reflection.getOrCreateKotlinClass(CompactByteSlots.class))).buildPayload());
    }

    /** Manufacturer data: product 310 and the version, little-endian, then serial and statuses. */
    private static byte[] msd(int version) {
        // Type 0xFF field; 0x36, 0x01 read little-endian is 0x0136 = 310.
        return field(0xFF, new byte[]{0x36, 0x01, (byte) version, 0, (byte) 0xA2, 0x34, 1, 2});
    }

    /** Service data: UUID, status, error word, the 16 encrypted bytes, the marker. */
    private static byte[] serviceData(int uuid, int status, byte[] key, byte[] commands) throws Exception {
        // Clone first so the caller's key is not changed, then XOR the marker into its first four
        // bytes.
        byte[] advertKey = key.clone();
        for (int i = 0; i < 4; i++) advertKey[i] ^= MARKER[i];
        // ECB with no padding needs exactly 16 bytes, so the 10 command bytes are padded with six
        // zeros by copyOf.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(advertKey, "AES"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UUID low byte first, then the status byte and a zero error word.
        out.write(new byte[]{(byte) uuid, (byte) (uuid >> 8), (byte) status, 0, 0});
        out.write(cipher.doFinal(Arrays.copyOf(commands, 16)));
        out.write(MARKER);
        return field(0x16, out.toByteArray());
    }

    private static byte[] field(int type, byte[] data) {
        byte[] out = new byte[data.length + 2];
        // The length byte counts the type byte plus the data, so 8 data bytes give 9.
        out[0] = (byte) (data.length + 1);
        out[1] = (byte) type;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    private static byte[] record(byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every record begins with a flags field.
        out.write(new byte[]{2, 1, 6}, 0, 3);
        for (byte[] f : fields) out.write(f, 0, f.length);
        // Pads with zeros to the next multiple of 31, and adds 31 bytes when the size is already a
        // multiple: 3 + 10 + 27 = 40 gets 22 → 62, and 3 + 27 = 30 gets 1 → 31.
        out.write(new byte[31 - out.size() % 31], 0, 31 - out.size() % 31);
        return out.toByteArray();
    }
}
