/*
 * Opens the device accessibility screen with the device name and MAC address as extras and
 * launches it for a result under its own fixed request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.DeviceAccessibillityActivity;

public abstract class DeviceAccessibilityNavigation {

    private static int requestCode = 17;

    /**
     * These keys start with device.accessibility, unlike the device.access keys of
     * DeviceDefaultAccessibilityNavigation, so the two screens' extras stay separate.
     */
    public static String extraName = "device.accessibility.name.arg";

    public static String extraMacAddress = "device.accessibility.macaddress.arg";

    public static void open(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, DeviceAccessibillityActivity.class);
        intent.putExtra(extraName, deviceName);
        intent.putExtra(extraMacAddress, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }

}
