/*
 * Typed getters and setters sit over one private SharedPreferences file. Each per-device key is a
 * prefix glued to the address, so address "X" stores its name under "name_X" and its
 * second-channel name under "second_name_X". Every write goes through apply(), so a read right
 * after a set already sees the new value while the disk write finishes in the background. When a
 * key is missing, the getters differ: the flags default to false except vibration, which defaults
 * to true. Names and second-channel descriptions read null, the first description reads "", icons
 * read "default" and the interval reads 15 minutes.
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the per-device names, descriptions and icons, keyed by the device
 * address (the MAC). Every value lives in one SharedPreferences file.
 */
public abstract class ProxiPreferences {

    /**
     * Values are looked up by this file name, so renaming it makes every getter see defaults,
     * because the earlier values stay in the old file.
     */
    private static final String PREFS_NAME = "io.dradetia.seed.preferences";

    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_WIZARD = "wizard_flag";
    private static final String KEY_THEME_TYPE = "theme_type";
    private static final String KEY_DEMO_MODE = "demo_mode";
    private static final String KEY_WIDGET_UPDATE_INTERVAL = "widget_update_interval";
    private static final String KEY_VIBRATION = "vibration";

    /**
     * No separator is added between prefix and address. Each prefix is distinct, so the first- and
     * second-channel keys of one address never collide.
     */
    private static final String PREFIX_NAME = "name_";
    private static final String PREFIX_SECOND_NAME = "second_name_";
    private static final String PREFIX_DESCRIPTION = "description_";
    private static final String PREFIX_SECOND_DESCRIPTION = "second_description_";
    private static final String PREFIX_ICON = "icon_";
    private static final String PREFIX_SECOND_ICON = "second_icon_";
    private static final String PREFIX_GUEST_PASS = "guest_pass_";
    private static final String PREFIX_FAMILY_PASS = "family_pass_";

    /**
     * The first icon name of every DeviceImages set.
     */
    private static final String DEFAULT_ICON = "default";

    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes. It is returned while no interval has been
     * stored, and the L suffix makes the product a long to match getLong.
     */
    private static final long DEFAULT_WIDGET_UPDATE_INTERVAL_MS = 15 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The null default lets callers tell a never-set key from one set to an empty string.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk without blocking or
        // reporting success, unlike commit().
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isFirstStart(Context context) {
        // Reads false until setFirstStart(true) has been called, so a fresh install reports false
        // here.
        return prefs(context).getBoolean(KEY_FIRST_START, false);
    }

    public static void setFirstStart(Context context, boolean value) {
        putBoolean(context, KEY_FIRST_START, value);
    }

    public static boolean isWizardFlag(Context context) {
        return prefs(context).getBoolean(KEY_WIZARD, false);
    }

    public static void setWizardFlag(Context context, boolean value) {
        putBoolean(context, KEY_WIZARD, value);
    }

    /**
     * 0 means no theme was chosen yet.
     */
    public static int getThemeType(Context context) {
        return prefs(context).getInt(KEY_THEME_TYPE, 0);
    }

    public static void setThemeType(Context context, int themeType) {
        // There is no int helper, so the editor is used directly. It still goes through apply()
        // like the other setters.
        prefs(context).edit().putInt(KEY_THEME_TYPE, themeType).apply();
    }

    public static boolean isDemoMode(Context context) {
        return prefs(context).getBoolean(KEY_DEMO_MODE, false);
    }

    public static void setDemoMode(Context context, boolean value) {
        putBoolean(context, KEY_DEMO_MODE, value);
    }

    /**
     * In milliseconds.
     */
    public static long getWidgetUpdateInterval(Context context) {
        return prefs(context).getLong(KEY_WIDGET_UPDATE_INTERVAL, DEFAULT_WIDGET_UPDATE_INTERVAL_MS);
    }

    public static void setWidgetUpdateInterval(Context context, long intervalMs) {
        prefs(context).edit().putLong(KEY_WIDGET_UPDATE_INTERVAL, intervalMs).apply();
    }

    public static boolean isVibrationEnabled(Context context) {
        // Unlike the other flags, vibration counts as enabled until it is explicitly set to false.
        return prefs(context).getBoolean(KEY_VIBRATION, true);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_VIBRATION, enabled);
    }

    public static String getDeviceNamePrefix(Context context, String address) {
        // Null when no name has been stored for this address.
        return getString(context, PREFIX_NAME + address);
    }

    public static void setDeviceNamePrefix(Context context, String address, String name) {
        putString(context, PREFIX_NAME + address, name);
    }

    public static String getSecondChannelDeviceNamePrefix(Context context, String address) {
        return getString(context, PREFIX_SECOND_NAME + address);
    }

    public static void setSecondChannelDeviceNamePrefix(Context context, String address, String name) {
        putString(context, PREFIX_SECOND_NAME + address, name);
    }

    /**
     * Never null: an unset description is empty.
     */
    public static String getDescriptionPrefix(Context context, String address) {
        return prefs(context).getString(PREFIX_DESCRIPTION + address, "");
    }

    public static void setDescriptionPrefix(Context context, String address, String description) {
        putString(context, PREFIX_DESCRIPTION + address, description);
    }

    public static String getSecondChannelDescriptionPrefix(Context context, String address) {
        // Unlike getDescriptionPrefix, this returns null for an unset second-channel description.
        return getString(context, PREFIX_SECOND_DESCRIPTION + address);
    }

    public static void setSecondChannelDescriptionPrefix(Context context, String address, String description) {
        putString(context, PREFIX_SECOND_DESCRIPTION + address, description);
    }

    /**
     * Never null: an unset icon is the default icon.
     */
    public static String getIcon(Context context, String address) {
        return prefs(context).getString(PREFIX_ICON + address, DEFAULT_ICON);
    }

    public static void setIcon(Context context, String address, String icon) {
        putString(context, PREFIX_ICON + address, icon);
    }

    /**
     * Never null either: the settings screen shows the second channel's icon by this name.
     */
    public static String getSecondChannelIcon(Context context, String address) {
        return prefs(context).getString(PREFIX_SECOND_ICON + address, DEFAULT_ICON);
    }

    public static void setSecondChannelIcon(Context context, String address, String icon) {
        putString(context, PREFIX_SECOND_ICON + address, icon);
    }

    public static void setGuestPass(Context context, String address, boolean value) {
        // Stored as a boolean under the guest-pass prefix plus the address. Writing false stores
        // false rather than removing the key.
        putBoolean(context, PREFIX_GUEST_PASS + address, value);
    }

    public static void setFamilyPass(Context context, String address, boolean value) {
        putBoolean(context, PREFIX_FAMILY_PASS + address, value);
    }
}
