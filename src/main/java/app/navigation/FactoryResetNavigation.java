/*
 * Opens the factory-reset screen for one device and launches it for a result with a fixed request
 * code. The device name and MAC address travel as string extras under the public keys the screen
 * reads back.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ui.FactoryResetActivity;

public abstract class FactoryResetNavigation {

    private static int requestCode = 18;

    public static String extraName = "device.factory.reset.name.arg";

    public static String extraMacAddress = "device.factory.reset.macaddress.arg";

    public static void open(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, FactoryResetActivity.class);
        intent.putExtra(extraName, deviceName);
        intent.putExtra(extraMacAddress, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }

}
