/*
 * Opens the device details screen for one device, passing only its MAC address as an extra and
 * launching it for a result with a fixed request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.DeviceDetailsActivity;

public abstract class DeviceDetailsNavigation {

    private static int requestCode = 11;

    public static String extraMacAddress = "device.details.mac.arg";

    public static void open(Activity activity, String deviceAddress) {
        Intent intent = new Intent(activity, DeviceDetailsActivity.class);
        intent.putExtra(extraMacAddress, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }

}
