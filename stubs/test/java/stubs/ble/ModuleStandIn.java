package stubs.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import R.FrameCodes;
import R.OpCodes;
import ble.shell.ShellRequest;
import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the Bluetooth LE modules the app controls (lights, RGB bulbs, plugs, 2-channel
 * power modules, gates, kettles, shades), which these machines lack. Written from the app's own
 * code: the advert AdvertisementData / BeaconPayload / ServiceData parse, the frames of
 * AuthSessionManager, the records of app.device.payload, the code tables of R.FrameCodes and
 * R.OpCodes (read through those classes). It runs on Robolectric's Bluetooth shadows, so the app's
 * own Bluetooth code (BluetoothLeService, LeScanHandler, GattCallbackBroadcaster, the receivers,
 * BleConnectionManager, AuthSessionManager) runs unchanged against it.
 *
 * What one module does:
 * - advertises every ADVERT_MS on the main looper to each LE scan callback the app registered
 *   (none while a link is open): manufacturer data with product code 310 and its class id, the
 *   local name, and the 25-byte 0xFEE6 service data holding its state as advert records, encrypted
 *   with the key the app expects for its access mode (zero key, or in PRIVATE mode the broadcast
 *   key for class ids from 16 on and the admin's key below), XORed with a per-advert marker;
 * - accepts a GATT connection to its address and offers service 0xFEE6 with characteristic
 *   5EED0001 and the OTA service FFC0 with FFC1 (header) and FFC2 (blocks, notifying);
 * - after the app enables indications, sends the status R with a fresh 16-byte nonce;
 * - decrypts each 18-byte request ([userId][flags] + AES-128-ECB block) with the nonce, or with the
 *   user's key XOR the nonce, checks its CRC, gathers chunks (status W between them), applies the
 *   command to its state and answers status B with its reply data in encrypted 16-byte blocks; a
 *   key it cannot check, an unknown user or user 0 on a PRIVATE module gets the refusing statuses;
 * - ends the link after a request without the SHELL flag, so the app's scanner runs again and the
 *   next advert shows the new state. Shade and kettle move on each advert tick; a shade keeps
 *   its calibration state (down or up) while that travel moves it;
 * - firmware update, as OtaUpdater and gatt.OtaGattHelper drive it: access mode 9 (OTA) is the
 *   update mode; there the 12-byte header on FFC1 ([version][length in 4-byte words][image id]
 *   [0 x4], all little-endian) opens an image of that length; the module asks for each block by
 *   notifying its number (2 bytes, little-endian) on FFC2, takes the 18-byte block written there
 *   ([number][16 bytes]) only if it is the one it asked for (else it asks again for that one), and
 *   after the last block keeps the image, returns to its earlier mode and ends the link.
 *
 * Commands it applies (opcodes by the FrameCodes names): outputs (bitFlagSlots), brightness or
 * shade target (dualByteSlots), colour (lightColorSlots), kettle state or shade move/stop
 * or calibration state (getValueK), kettle setpoint (getValueI), settings write/read (getValueN), access mode
 * (getValueT), users write/read (getValueX; in PRIVATE mode only user 1, the admin, writes),
 * name, factory reset (users, settings, outputs and name cleared, mode FACTORY, new broadcast key),
 * broadcast key read (rawBuffer, known users only), version and info reads. Anything else is
 * answered with a status the app does not know, which fails the request.
 *
 * API (all on the test's main thread):
 *   ModuleStandIn.install(app)              permissions granted, adapter on, the app's
 *                                           BluetoothLeService bound; once per test, first
 *   ModuleStandIn.start(address, classId, mode, name)
 *                                           a module; classId as ModuleType reads it (light 1/17,
 *                                           power 2/18/21, shade 3/19/26/27/51, gate 4/20/52,
 *                                           white bulb 7/23/29, RGB 8/22/24/30, kettle 9/25/34,
 *                                           plug 12/28/36), mode a DeviceType code (1 FACTORY,
 *                                           2 PUBLIC, 3 PRIVATE, 9 OTA)
 *   ModuleStandIn.waitFor(condition, ms)    idles the main looper until the condition holds
 *   module.isOn(slot), brightness(), color(), kettleState(), setpoint(), water(), position(),
 *   target(), shadeState(), name(), mode(), userLevel(slot), setting(key), requests(), address()
 *   module.setUser(slot, level, password)   a user as the app's UserCommand would store it
 *   module.setSetting(key, value)           a setting as a settings write would store it
 *   module.garbleNextReply()                the next reply block arrives damaged (CRC test)
 *   module.setSilent(true)                  receives requests but stops answering (timeout test);
 *                                           an update gets no more write confirmations or requests
 *   module.loseBlock(n)                     the next update block n is lost on the air, once
 *   module.image()                          the last firmware image the module took, or null
 *   module.stop()                           stops advertising
 */
public final class ModuleStandIn {

    public static final int ADVERT_MS = 500;
    private static final int PRODUCT_CODE = 310;
    private static final byte AD_NAME = 0x09;
    private static final byte AD_SERVICE_DATA = 0x16;
    private static final byte AD_MANUFACTURER = (byte) 0xFF;
    private static final byte UNSUPPORTED = (byte) 0xFF; // any status the app does not name fails a request
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE = UUID.fromString(BluetoothLeService.companion.getServiceUuid());
    private static final UUID SHELL = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuid0001());
    private static final UUID OTA = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc0());
    private static final UUID OTA_HEADER = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc1());
    private static final FrameCodes CODE = FrameCodes.INSTANCE;
    private static final OpCodes STATUS = OpCodes.INSTANCE;

    private static final List<ModuleStandIn> MODULES = new ArrayList<>();
    private static Handler radio;
    private static BluetoothAdapter adapter;
    private static BluetoothLeService service;

    private enum Kind { LIGHT, POWER, SHADE, GATE, WHITE, RGB, KETTLE, PLUG }

    /** A user slot as a UserCommand write stores it. */
    private static final class User {
        final int level;
        final String name;
        final byte[] token;

        User(int level, String name, byte[] token) {
            this.level = level;
            this.name = name;
            this.token = token;
        }
    }

    private final String address;
    private final int classId;
    private final Kind kind;
    private final int channels;
    private final BluetoothDevice device;
    private final Random random;
    private final String factoryName;
    private int mode;
    private String name;
    private final boolean[] out = new boolean[8];
    private int brightnessRaw = 100;
    private final int[] hsl = {6000, 10000, 5000};
    private int water = 2000;
    private int setpoint;
    private int kettle;
    private int positionRaw;
    private int targetRaw;
    private int shadeState;
    private final Map<Integer, Integer> settings = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private byte[] broadcastKey = new byte[16];
    private int marker;
    private int requests;
    private boolean advertising = true;
    private boolean garble;
    private boolean silent;
    // firmware update: the image being taken, the block asked for, a block to lose, the last
    // image taken, the mode to return to
    private byte[] taking;
    private int wanted;
    private int lost = -1;
    private byte[] image;
    private int bootMode = 2;

    // the open link, if any
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic shell;
    private BluetoothGattCharacteristic otaBlocks;
    private byte[] nonce;
    private byte[] request;

    private ModuleStandIn(String address, int classId, int mode, String name) {
        this.address = address;
        this.classId = classId;
        this.kind = kindOf(classId);
        this.channels = kind == Kind.POWER && classId != 21 ? 2 : 1;
        this.mode = mode;
        this.name = name;
        this.factoryName = name;
        this.random = new Random(address.hashCode());
        random.nextBytes(broadcastKey);
        this.device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Grants the Bluetooth permissions, turns the adapter on and binds the app's service. */
    public static void install(Application application) {
        MODULES.clear();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        adapter = application.getSystemService(BluetoothManager.class).getAdapter();
        // the app of an earlier test ends, as its process would: its scanner stops and its scan
        // callbacks leave the adapter, so it cannot take adverts or links of this test's modules
        if (service != null) {
            try {
                service.onDestroy();
            } catch (IllegalArgumentException alreadyGone) {
                // its receiver went with the earlier test's application
            }
        }
        for (BluetoothAdapter.LeScanCallback stale : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            adapter.stopLeScan(stale);
        }
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeService.class), service.onBind(null));
        radio = new Handler(Looper.getMainLooper());
        radio.postDelayed(ModuleStandIn::tick, ADVERT_MS);
    }

    public static ModuleStandIn start(String address, int classId, int mode, String name) {
        ModuleStandIn module = new ModuleStandIn(address, classId, mode, name);
        MODULES.add(module);
        return module;
    }

    /**
     * Idles the main looper in small steps until the condition holds, the fake clock kept in step
     * with real time (the app's Rx timers and its connect timeout run on real time).
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long last = System.nanoTime() / 1000000;
        long end = last + timeoutMs;
        while (!condition.getAsBoolean()) {
            long now = System.nanoTime() / 1000000;
            if (now > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private static void tick() {
        List<BluetoothAdapter.LeScanCallback> scanners;
        try {
            scanners = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            scanners = new ArrayList<>();
        }
        for (ModuleStandIn module : new ArrayList<>(MODULES)) {
            module.step();
            if (!module.advertising || module.gatt != null) continue;
            for (BluetoothAdapter.LeScanCallback scanner : scanners) {
                if (scanner != null) scanner.onLeScan(module.device, -60, module.advert());
            }
        }
        radio.postDelayed(ModuleStandIn::tick, ADVERT_MS);
    }

    private static Kind kindOf(int classId) {
        switch (classId) {
            case 1: case 17: return Kind.LIGHT;
            case 2: case 18: case 21: return Kind.POWER;
            case 3: case 19: case 26: case 27: case 51: return Kind.SHADE;
            case 4: case 20: case 52: return Kind.GATE;
            case 7: case 23: case 29: return Kind.WHITE;
            case 8: case 22: case 24: case 30: return Kind.RGB;
            case 9: case 25: case 34: return Kind.KETTLE;
            case 12: case 28: case 36: return Kind.PLUG;
            default: throw new IllegalArgumentException("no stand-in for class id " + classId);
        }
    }

    // ---- state, for tests

    public boolean isOn(int slot) { return out[slot - 1]; }
    public int brightness() { return brightnessRaw / 2; }
    public double[] color() { return new double[]{hsl[0] / 10000.0, hsl[1] / 10000.0, hsl[2] / 10000.0}; }
    public int kettleState() { return kettle; }
    public double setpoint() { return setpoint / 100.0; }
    public double water() { return water / 100.0; }
    public int position() { return positionRaw / 2; }
    public int target() { return targetRaw / 2; }
    public int shadeState() { return shadeState; }
    public String name() { return name; }
    public int mode() { return mode; }
    public int requests() { return requests; }
    public Integer setting(int key) { return settings.get(key); }
    public void setSetting(int key, int value) { settings.put(key, value); }
    public String address() { return address; }

    /** The level of a user slot, 0 when empty. */
    public int userLevel(int slot) {
        User user = users.get(slot);
        return user == null ? 0 : user.level;
    }

    /** Stores a user as a UserCommand write does: the key is PBKDF2(password, MAC bytes). */
    public void setUser(int slot, int level, String password) {
        users.put(slot, new User(level, "", passwordKey(password, address)));
    }

    public void garbleNextReply() { garble = true; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void loseBlock(int n) { lost = n; }
    public byte[] image() { return image; }
    public void stop() { advertising = false; MODULES.remove(this); }

    /** The key a password gives: PBKDF2-HMAC-SHA1 with the six address bytes as salt, 1000 rounds. */
    private static byte[] passwordKey(String password, String address) {
        try {
            byte[] salt = new byte[6];
            String[] parts = address.split(":");
            for (int i = 0; i < 6; i++) salt[i] = (byte) Integer.parseInt(parts[i], 16);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return factory.generateSecret(new PBEKeySpec(password.trim().toCharArray(), salt, 1000, 128)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what the module does on its own between adverts

    private void step() {
        if (kind == Kind.SHADE && positionRaw != targetRaw) {
            int move = Math.max(-20, Math.min(20, targetRaw - positionRaw));
            positionRaw += move;
            boolean calibrating = shadeState == 20 || shadeState == 21; // CALIBRATION_DOWN, CALIBRATION_UP
            if (!calibrating) shadeState = positionRaw == targetRaw ? 0 : move > 0 ? 1 : 2; // STAND_BY, MOVING_DOWN, MOVING_UP
        }
        if (kind == Kind.KETTLE) {
            boolean toBoil = kettle == 8 || kettle == 20;      // HEATING_TO_BOIL(_KEEP)
            boolean toSetpoint = kettle == 12 || kettle == 16; // HEATING_TO_SETPOINT(_KEEP)
            boolean keeping = kettle == 18 || kettle == 22;    // KEEP, BOILED_KEEP
            int goal = toBoil ? 10000 : setpoint;
            if (toBoil || toSetpoint) {
                water = Math.min(goal, water + 500);
                if (water == goal) kettle = kettle == 8 ? 10 : kettle == 20 ? 22 : kettle == 12 ? 14 : 18;
            } else if (!keeping) {
                water = Math.max(2000, water - 100);
            }
        }
    }

    // ---- advert

    /** The scan record: name, manufacturer data, 0xFEE6 service data. */
    public byte[] advert() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        field(record, AD_NAME, nameBytes);
        int serial = (address.hashCode() & 0xFFF);
        // product code and class id (little-endian), then serial and revisions in the layout of
        // the class: up to 15 serial, protocol, compatibility; from 16 on compatibility, C, serial
        // with protocol in its low nibble, D, E, F
        byte[] msd = classId < 16
                ? new byte[]{(byte) PRODUCT_CODE, (byte) (PRODUCT_CODE >> 8), (byte) classId, (byte) (classId >> 8),
                        (byte) (serial >> 4), (byte) ((serial & 0xF) << 4), 1, 1}
                : new byte[]{(byte) PRODUCT_CODE, (byte) (PRODUCT_CODE >> 8), (byte) classId, (byte) (classId >> 8),
                        1, 0, (byte) (serial >> 4), (byte) (((serial & 0xF) << 4) | 1), 0, 0, 0};
        field(record, AD_MANUFACTURER, msd);
        byte[] plain = Arrays.copyOf(records(), 16);
        byte[] mark = {(byte) marker, (byte) (marker >> 8), 0x5E, (byte) 0xED};
        marker++;
        byte[] key = advertKey();
        for (int i = 0; i < 4; i++) key[i] ^= mark[i];
        byte[] sd = new byte[25];
        sd[0] = (byte) 0xE6;
        sd[1] = (byte) 0xFE;
        sd[2] = (byte) mode;
        System.arraycopy(aes(Cipher.ENCRYPT_MODE, key, plain), 0, sd, 5, 16);
        System.arraycopy(mark, 0, sd, 21, 4);
        field(record, AD_SERVICE_DATA, sd);
        return record.toByteArray();
    }

    private static void field(ByteArrayOutputStream record, byte type, byte[] data) {
        record.write(data.length + 1);
        record.write(type);
        record.write(data, 0, data.length);
    }

    private byte[] advertKey() {
        if (mode != 3) return new byte[16]; // PRIVATE
        if (classId >= 16) return broadcastKey.clone();
        User admin = users.get(1);
        return admin == null ? new byte[16] : admin.token.clone();
    }

    /** The module's state as the advert records Command.Factory reads. */
    private byte[] records() {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        switch (kind) {
            case KETTLE:
                r.write(CODE.getValueJ()); r.write(1); r.write(water); r.write(water >> 8);
                r.write(CODE.getValueI()); r.write(1); r.write(setpoint); r.write(setpoint >> 8);
                r.write(CODE.getValueK()); r.write(1); r.write(kettle);
                break;
            case SHADE:
                r.write(CODE.byteFlagSlotsOpcode()); r.write(1); r.write(positionRaw);
                r.write(CODE.dualByteSlotsOpcode()); r.write(1); r.write(targetRaw);
                r.write(CODE.getValueK()); r.write(1); r.write(shadeState);
                break;
            default:
                int bits = 0;
                for (int i = 0; i < channels; i++) if (out[i]) bits |= 1 << i;
                r.write(CODE.bitFlagSlotsOpcode()); r.write((1 << channels) - 1); r.write(bits);
                if (kind == Kind.LIGHT) {
                    r.write(CODE.dualByteSlotsOpcode()); r.write(1); r.write(brightnessRaw);
                } else if (kind == Kind.RGB || kind == Kind.PLUG) {
                    r.write(CODE.lightColorSlotsOpcode()); r.write(1);
                    for (int word : hsl) { r.write(word); r.write(word >> 8); }
                }
        }
        return r.toByteArray();
    }

    // ---- GATT link

    private void onConnect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic shellChar = new BluetoothGattCharacteristic(SHELL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        shellChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(shellChar);
        shadow.addDiscoverableService(service);
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc0()),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic header = new BluetoothGattCharacteristic(UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc1()),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic block = new BluetoothGattCharacteristic(UUID.fromString(BluetoothLeService.companion.getCharacteristicUuidFfc2()),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        block.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        ota.addCharacteristic(header);
        ota.addCharacteristic(block);
        shadow.addDiscoverableService(ota);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(appCallback));
        gatt = newGatt;
        app = appCallback;
        shell = shellChar;
        otaBlocks = block;
        nonce = null;
        radio.postDelayed(() -> {
            if (gatt == newGatt) shadow.notifyConnection(address);
        }, 20);
    }

    /** Sits between the shadow gatt and the app's callback: sees what the app writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback appCallback;

        Link(BluetoothGattCallback appCallback) {
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && gatt == g) {
                gatt = null;
                nonce = null;
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
            if (descriptor.getCharacteristic().getUuid().equals(SHELL)
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                byte[] fresh = new byte[16];
                random.nextBytes(fresh);
                nonce = fresh;
                later(() -> indicate(concat(new byte[]{STATUS.getValueR()}, fresh)));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            boolean ota = characteristic.getService().getUuid().equals(OTA);
            if (ota && silent) return;
            appCallback.onCharacteristicWrite(g, characteristic, status);
            if (characteristic.getUuid().equals(SHELL) && gatt == g) onFrame(frame);
            if (ota && gatt == g && frame != null) onUpdate(characteristic.getUuid().equals(OTA_HEADER), frame);
        }
    }

    private void later(Runnable task) {
        BluetoothGatt link = gatt;
        radio.postDelayed(() -> {
            if (gatt == link && link != null) task.run();
        }, 20);
    }

    private void indicate(byte[] value) {
        shell.setValue(value);
        app.onCharacteristicChanged(gatt, shell);
    }

    // ---- requests

    private void onFrame(byte[] frame) {
        requests++;
        if (silent || frame == null || frame.length != 18 || nonce == null) return;
        int userId = frame[0];
        int flags = frame[1];
        byte[] key = nonce.clone();
        if (userId != 0) {
            User user = users.get(userId);
            if (user == null) {
                refuse(STATUS.getValueP());
                return;
            }
            for (int i = 0; i < 16; i++) key[i] ^= user.token[i];
        }
        byte[] blk = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(frame, 2, 18));
        if (crc(blk, 14) != ((blk[14] & 0xFF) | (blk[15] & 0xFF) << 8)) {
            refuse(STATUS.getValueV());
            return;
        }
        if (mode == 3 && userId == 0) {
            refuse(STATUS.getValueP());
            return;
        }
        byte op = blk[0];
        int total = blk[1] & 0xFF;
        int offset = blk[2] & 0xFF;
        if (offset == 0 || request == null || request.length != total) request = new byte[total];
        int n = Math.min(10, total - offset);
        System.arraycopy(blk, 3, request, offset, n);
        if (offset + n < total) {
            later(() -> indicate(new byte[]{STATUS.getValueW()}));
            return;
        }
        boolean read = (flags & ShellRequest.FLAGS.getNotifyFlag()) != 0;
        byte[] data = apply(op, read, request, userId);
        boolean last = (flags & ShellRequest.FLAGS.getShellFlag()) == 0;
        if (data == null) {
            refuse(STATUS.getValueP());
        } else if (data.length == 1 && data[0] == UNSUPPORTED) {
            later(() -> indicate(new byte[]{UNSUPPORTED}));
        } else {
            later(() -> reply(op, data, key));
        }
        if (last) endLink();
    }

    private void refuse(byte status) {
        later(() -> indicate(new byte[]{status}));
        endLink();
    }

    /** The module drops the link once the shell is no longer kept open. */
    private void endLink() {
        BluetoothGatt link = gatt;
        radio.postDelayed(() -> {
            if (gatt == link && link != null) shadowOf(link).notifyDisconnection(address);
        }, 60);
    }

    /** Status B, then one encrypted block per 10 bytes of data. */
    private void reply(byte op, byte[] data, byte[] key) {
        if (data.length == 0) {
            indicate(new byte[]{STATUS.getValueB()});
            return;
        }
        for (int offset = 0; offset < data.length; offset += 10) {
            byte[] blk = new byte[16];
            blk[0] = op;
            blk[1] = (byte) data.length;
            blk[2] = (byte) offset;
            System.arraycopy(data, offset, blk, 3, Math.min(10, data.length - offset));
            int crc = crc(blk, 14);
            blk[14] = (byte) crc;
            blk[15] = (byte) (crc >> 8);
            byte[] enc = aes(Cipher.ENCRYPT_MODE, key, blk);
            if (garble) {
                enc[3] ^= 0x5A;
                garble = false;
            }
            indicate(concat(new byte[]{STATUS.getValueB()}, enc));
        }
    }

    /** Applies one request; returns the reply data, null to refuse, {UNSUPPORTED} if unknown. */
    private byte[] apply(byte op, boolean read, byte[] p, int userId) {
        byte[] none = new byte[0];
        if (op == CODE.bitFlagSlotsOpcode() && !read) {
            int at = 1;
            for (int i = 0; i < 8; i++) {
                if ((p[0] & (1 << i)) == 0) continue;
                if (p[at] == 0 || p[at] == 1) out[i] = p[at] == 1; // 2 keeps the latest state
                at++;
            }
            return none;
        }
        if (op == CODE.dualByteSlotsOpcode() && !read) {
            if ((p[0] & 1) != 0) {
                int value = p[1] & 0xFF;
                if (kind == Kind.SHADE) {
                    targetRaw = Math.min(200, value);
                } else {
                    brightnessRaw = value;
                    out[0] = value > 0;
                }
            }
            return none;
        }
        if (op == CODE.lightColorSlotsOpcode() && !read) {
            if ((p[0] & 1) != 0) {
                for (int i = 0; i < 3; i++) hsl[i] = (p[1 + 2 * i] & 0xFF) | (p[2 + 2 * i] & 0xFF) << 8;
                if (kind == Kind.RGB) out[0] = true;
            }
            return none;
        }
        if (op == CODE.getValueK() && !read) {
            if ((p[0] & 1) != 0) {
                int value = p[1] & 0xFF;
                if (kind == Kind.KETTLE) {
                    kettle = value;
                } else if (value == 1 || value == 2) { // MOVING_DOWN, MOVING_UP
                    targetRaw = value == 1 ? 200 : 0;
                } else if (value == 20 || value == 21) { // CALIBRATION_DOWN, CALIBRATION_UP: travel to the end
                    targetRaw = value == 20 ? 200 : 0;
                    shadeState = value;
                } else if (value == 22) { // FINISH_CALIBRATION: the ends are taken, the shade stands by
                    targetRaw = positionRaw;
                    shadeState = 0;
                } else if (value == 0) { // STAND_BY: stop here
                    targetRaw = positionRaw;
                    shadeState = 0;
                } else {
                    shadeState = value;
                }
            }
            return none;
        }
        if (op == CODE.getValueI() && !read) {
            if ((p[0] & 1) != 0) setpoint = (short) ((p[1] & 0xFF) | (p[2] & 0xFF) << 8);
            return none;
        }
        if (op == CODE.getValueN()) { // settings: [key, value] write, [key] read
            if (read) return new byte[]{p[0], (byte) (int) settings.getOrDefault(p[0] & 0xFF, 0)};
            settings.put(p[0] & 0xFF, (int) p[1]);
            return none;
        }
        if (op == CODE.getValueT() && !read) { // access mode
            if (p[0] == 9 && mode != 9) bootMode = mode;
            mode = p[0];
            return none;
        }
        if (op == CODE.getValueX()) { // users: 26 B [slot][level][name 8][key 16]; read asks [slot]
            int slot = p[0];
            if (read) {
                byte[] answer = new byte[26];
                answer[0] = (byte) slot;
                User user = users.get(slot);
                if (user != null) {
                    answer[1] = (byte) user.level;
                    byte[] n = user.name.getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(n, 0, answer, 2, Math.min(8, n.length));
                }
                return answer;
            }
            if (mode == 3 && userId != 1) return null; // only the admin manages users
            if (p[1] == 0) users.remove(slot);
            else users.put(slot, new User(p[1], new String(p, 2, 8, StandardCharsets.UTF_8).trim(), Arrays.copyOfRange(p, 10, 26)));
            return none;
        }
        if (op == CODE.deviceNameOpcode() && !read) {
            name = new String(p, StandardCharsets.UTF_8).trim();
            shadowOf(device).setName(name);
            return none;
        }
        if (op == CODE.emptyPayloadOpcode()) { // factory reset
            users.clear();
            settings.clear();
            Arrays.fill(out, false);
            mode = 1; // FACTORY
            name = factoryName;
            shadowOf(device).setName(name);
            random.nextBytes(broadcastKey);
            return none;
        }
        if (op == CODE.rawBufferOpcode() && read) { // broadcast key, only to a known user
            return userId == 0 ? null : broadcastKey.clone();
        }
        if (op == CODE.byteArrayPayloadOpcode() && read) { // [flag] + version y.m.build (date)
            return new byte[]{p[0], 1, (byte) (p[0] == 0 ? 4 : 2), 0, 12, 24, 5, 17, 10, 30};
        }
        if (op == CODE.getValueW() && read) { // info item: [kind] + body
            int item = p[0];
            byte[] body = item == 16 ? new byte[]{0x20, 0x24, (byte) (address.hashCode() >> 8), (byte) address.hashCode()}
                    : item == 3 || item == 18 ? new byte[]{1, 0} : new byte[]{1};
            return concat(new byte[]{p[0]}, body);
        }
        return new byte[]{UNSUPPORTED};
    }

    // ---- firmware update

    /** A header opens an image (only in OTA mode); a block is taken if it is the one asked for. */
    private void onUpdate(boolean header, byte[] frame) {
        if (header) {
            if (mode != 9 || frame.length != 12) return;
            int words = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8;
            taking = new byte[words * 4 / 16 * 16];
            wanted = 0;
            later(() -> ask(0));
            return;
        }
        if (taking == null || frame.length != 18) return;
        int number = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
        if (number == lost) {
            lost = -1;
            return;
        }
        if (number == wanted) {
            System.arraycopy(frame, 2, taking, number * 16, 16);
            wanted++;
        }
        if (wanted * 16 == taking.length) {
            image = taking;
            taking = null;
            mode = bootMode;
            endLink();
        } else {
            int next = wanted;
            later(() -> ask(next));
        }
    }

    private void ask(int block) {
        if (silent) return;
        otaBlocks.setValue(new byte[]{(byte) block, (byte) (block >> 8)});
        app.onCharacteristicChanged(gatt, otaBlocks);
    }

    // ---- codecs of the module's own, apart from app.crypto, so that the app's are checked against them

    /** CRC-16, polynomial 0x8005, initial 0xFFFF, most significant bit first, no final XOR. */
    private static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] aes(int direction, byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(direction, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
