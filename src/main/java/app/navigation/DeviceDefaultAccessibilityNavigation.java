/*
 * Opens the default-accessibility screen for one device, passing its name and MAC address as
 * string extras, and launches it for a result with a fixed request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.DeviceDefaultAccessibilityActivity;

public abstract class DeviceDefaultAccessibilityNavigation {

    private static int requestCode = 12;

    /**
     * These keys use the device.access prefix, distinct from DeviceAccessibilityNavigation's
     * device.accessibility keys.
     */
    public static String extraName = "device.access.name.arg";

    public static String extraMacAddress = "device.access.macaddress.arg";

    public static void open(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, DeviceDefaultAccessibilityActivity.class);
        intent.putExtra(extraName, deviceName);
        intent.putExtra(extraMacAddress, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }

}
