/*
 * Holds one paired device's address, 16-byte device key, one-byte user id and optional broadcast
 * key. toString turns them into a JSON string with the keys Base64-encoded, and the String
 * constructor parses that string back. DeviceKeyStore stores the string under the address and
 * rebuilds the object from it. The key setters copy their input and the key getters return copies,
 * so callers never hold the internal arrays.
 */
package app.crypto;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import app.payload.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PairedDevice {

    private static final String KEY_ADDRESS = "deviceAddress";
    private static final String KEY_DEVICE_KEY = "deviceKey";
    private static final String KEY_BROADCAST_KEY = "broadcastKey";
    private static final String KEY_USER_ID = "userId";

    private String address;
    private byte[] deviceKey;
    private byte userId;
    private byte[] broadcastKey;

    public PairedDevice() {
        this.address = "";
        // Allocates the 16-byte array that setDeviceKey later fills in place.
        this.deviceKey = new byte[16];
    }

    public final void setUserId(byte id) {
        this.userId = id;
    }

    public final void setAddress(String deviceAddress) {
        this.address = deviceAddress;
    }

    public final void setBroadcastKey(byte[] key) {
        // Only a non-null 16-byte key is accepted. Anything else throws IllegalArgumentException
        // before assignment, so an earlier broadcast key stays unchanged.
        if (key != null && key.length == 16) {
            byte[] copy = new byte[key.length];
            broadcastKey = copy;
            Intrinsics.checkNotNull(copy);
            System.arraycopy(key, 0, copy, 0, key.length);
            return;
        }
        throw new IllegalArgumentException("Invalid broadcast key");
    }

    // Copy of the broadcast key if one is set, else of the device key
    public final byte[] getEffectiveBroadcastKey() {
        byte[] result = this.broadcastKey;
        // A set broadcast key takes precedence over the device key. Each branch logs a different
        // tag so the choice shows in the log.
        if (result != null) {
            Intrinsics.checkNotNull(result);
            result = new byte[result.length];
            byte[] source = this.broadcastKey;
            Intrinsics.checkNotNull(source);
            byte[] sourceForLength = this.broadcastKey;
            Intrinsics.checkNotNull(sourceForLength);
            System.arraycopy(source, 0, result, 0, sourceForLength.length);
            Logger.INSTANCE.info("PARSER", "BK");
        } else {
            result = getDeviceKey();
            Logger.INSTANCE.info("PARSER", "AK");
        }

        return result;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setDeviceKey(byte[] key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // The key is copied into the existing array rather than replacing it. Any length other
        // than 16 throws.
        if (key.length == 16) {
            byte[] target = this.deviceKey;
            Intrinsics.checkNotNull(target);
            System.arraycopy(key, 0, target, 0, key.length);
            return;
        }
        throw new IllegalArgumentException("Invalid long term key key");
    }

    public final byte[] getDeviceKey() {
        byte[] current = this.deviceKey;
        Intrinsics.checkNotNull(current);
        byte[] copy = new byte[current.length];
        byte[] source = this.deviceKey;
        Intrinsics.checkNotNull(source);
        byte[] sourceForLength = this.deviceKey;
        Intrinsics.checkNotNull(sourceForLength);
        System.arraycopy(source, 0, copy, 0, sourceForLength.length);
        return copy;
    }

    public final byte getUserId() {
        return this.userId;
    }

    @Override
    public String toString() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ADDRESS, (Object) this.address);
            // Flag 0 is Base64.DEFAULT, the same flag the String constructor uses to decode.
            jsonObject.put(KEY_DEVICE_KEY, (Object) Base64.encodeToString(this.deviceKey, (int) 0));
            // userId is widened to int with its sign. For example, byte 0xFF is stored as -1 and
            // the byte cast in the constructor turns it back into 0xFF.
            jsonObject.put(KEY_USER_ID, (int) this.userId);
            byte[] key = this.broadcastKey;
            // The broadcast key is written only when set, and the constructor reads it only when
            // present, so a missing key round-trips as null.
            if (key != null) {
                jsonObject.put(KEY_BROADCAST_KEY, Base64.encodeToString(key, 0));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "recordObject.toString()");
        return json;
    }

    public PairedDevice(String record) {
        Intrinsics.checkNotNullParameter(record, "record");
        try {
            // A missing address, device key or user id throws JSONException, which is rethrown as
            // IllegalArgumentException. Bad Base64 also throws IllegalArgumentException from
            // decode. DeviceKeyStore.loadDevice catches both.
            final JSONObject json = new JSONObject(record);
            this.address = json.getString(KEY_ADDRESS);
            this.deviceKey = Base64.decode(json.getString(KEY_DEVICE_KEY), 0);
            this.userId = (byte) json.getInt(KEY_USER_ID);
            if (json.has(KEY_BROADCAST_KEY)) {
                this.broadcastKey = Base64.decode(json.getString(KEY_BROADCAST_KEY), 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Invalid JSON record");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        PairedDevice.Companion companion = new PairedDevice.Companion((DefaultConstructorMarker) null);
        Companion = companion;
    }

    public static final PairedDevice.Companion Companion;
}
