/*
 * Opens the device settings screen for one device and launches it for a result with a fixed
 * request code. Its MAC address and a demo flag travel as extras.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.DeviceSettingsActivity;

public abstract class DeviceSettingsNavigation {

    private static int requestCode = 10;

    public static String extraMacAddress = "device.mac.arg";

    public static String extraDemo = "device.demo.arg";

    public static void open(Activity activity, String deviceAddress, boolean demo) {
        Intent intent = new Intent(activity, DeviceSettingsActivity.class);
        intent.putExtra(extraMacAddress, deviceAddress);
        // The flag is a boolean extra, so the receiving screen must read it as a boolean under
        // extraDemo.
        intent.putExtra(extraDemo, demo);
        activity.startActivityForResult(intent, requestCode);
    }

}
