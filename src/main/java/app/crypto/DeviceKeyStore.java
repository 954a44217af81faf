/*
 * Persists paired-device records in a private SharedPreferences file, keyed by device address.
 * Each value is the JSON string that PairedDevice.toString produces, and it is read back through
 * the PairedDevice(String) constructor. The same file also holds timestamps keyed by device name
 * for a once-a-day check. All writes use commit, so each one finishes before its method returns.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.device2.AbstractBleDevice;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceKeyStore {

    private static final String PREFS_NAME = "prefsKeys";

    private final SharedPreferences prefs;
    private Calendar currentCalendar;
    private Calendar storedCalendar;

    public DeviceKeyStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, (int) Context.MODE_PRIVATE);

        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026YS, Context.MODE_PRIVATE)");
        this.prefs = sharedPreferences;
    }

    public final PairedDevice loadDevice(String deviceAddress) {
        Intrinsics.checkNotNullParameter(deviceAddress, "deviceAddress");
        // An address with no record returns null. A record that the parser rejects is printed and
        // also returns null, so callers cannot tell the two cases apart.
        String string = this.prefs.getString(deviceAddress, null);
        if (string != null) {
            try {
                return new PairedDevice(string);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public final void saveDevice(PairedDevice pairedDevice) {
        Intrinsics.checkNotNullParameter(pairedDevice, "key");
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(pairedDevice.getAddress(), pairedDevice.toString());
        editor.commit();
    }

    // Returns false only when a check was already recorded on the current day
    public final boolean needsDailyCheck(AbstractBleDevice abstractBleDevice) {
        Intrinsics.checkNotNullParameter(abstractBleDevice, "foundedDevice");
        String bKey = abstractBleDevice.getName() + "_BKeyCheck";
        // A stored value of 0 means no timestamp. In that case the method returns true and writes
        // nothing.
        long getBkConnCheck = this.prefs.getLong(bKey, 0);
        if (getBkConnCheck != 0) {
            SharedPreferences.Editor edit = this.prefs.edit();
            String bKey1 = abstractBleDevice.getName() + "_BKeyCheck";
            // The timestamp is overwritten before comparing. A call on the next day is therefore
            // measured against the most recent call, not the first.
            edit.putLong(bKey1, System.currentTimeMillis());
            edit.commit();
            this.currentCalendar = Calendar.getInstance();
            this.storedCalendar = Calendar.getInstance();
            Calendar stored = this.storedCalendar;
            Intrinsics.checkNotNull(stored);
            stored.setTimeInMillis(getBkConnCheck);
            Calendar current = this.currentCalendar;
            Intrinsics.checkNotNull(current);
            // Both year and day of year must match. For example, day 40 of one year against day 40
            // of the same year returns false, but day 40 of the next year returns true.
            if (current.get(Calendar.YEAR) == stored.get(Calendar.YEAR)) {
                if (current.get(Calendar.DAY_OF_YEAR) == stored.get(Calendar.DAY_OF_YEAR)) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void removeDevice(String deviceAddress) {
        Intrinsics.checkNotNullParameter(deviceAddress, "deviceAddress");
        SharedPreferences.Editor edit = this.prefs.edit();
        // Putting null removes the key in SharedPreferences, so a later loadDevice for this
        // address returns null.
        edit.putString(deviceAddress, null);
        edit.commit();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        DeviceKeyStore.Companion companion = new DeviceKeyStore.Companion((DefaultConstructorMarker) null);
        Companion = companion;
    }

    public static final DeviceKeyStore.Companion Companion;
}
