/*
 * Opens the calibration screen for one device and launches it for a result with a fixed request
 * code. The device name and MAC address travel as string extras.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.CalibrationActivity;

public abstract class CalibrationNavigation {

    private static int requestCode = 16;

    /**
     * The receiving screen must read the extras with these same public keys.
     */
    public static String extraName = "device.calibrating.name.arg";

    public static String extraMacAddress = "device.calibrating.macaddress.arg";

    public static void open(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, CalibrationActivity.class);
        intent.putExtra(extraName, deviceName);
        intent.putExtra(extraMacAddress, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }

}
