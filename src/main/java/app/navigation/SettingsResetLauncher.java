/*
 * Opens the settings-reset screen for a result, passing the device's name and address under
 * reset-specific keys. The caller gets the result back under request code 14.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.SettingsResetActivity;

public abstract class SettingsResetLauncher {

    private static int requestCode = 14;

    public static String nameExtra = "settings.reset.name.arg";

    public static String macAddressExtra = "settings.reset.macaddress.arg";

    public static void openSettingsReset(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, SettingsResetActivity.class);
        intent.putExtra(nameExtra, deviceName);
        intent.putExtra(macAddressExtra, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }
}
