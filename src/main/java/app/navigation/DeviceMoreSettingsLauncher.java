/*
 * Starts the more-settings screen for one device, passing its name and address as intent extras
 * under the keys below, and starts it for a result under request code 15.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.DeviceMoreSettingsActivity;

public abstract class DeviceMoreSettingsLauncher {

    private static int requestCode = 15;

    public static String nameExtra = "device.more.settings.name.arg";

    public static String macAddressExtra = "device.more.settings.macaddress.arg";

    public static void openDeviceMoreSettings(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, DeviceMoreSettingsActivity.class);
        intent.putExtra(nameExtra, deviceName);
        intent.putExtra(macAddressExtra, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }
}
