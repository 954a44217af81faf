/*
 * Opens the factory setup screen for one device, passing only its MAC address as an extra and
 * launching it for a result with a fixed request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ui.FactorySetupActivity;

public abstract class FactorySetupNavigation {

    private static int requestCode = 13;

    public static String extraMacAddress = "factory.setup.device.mac.address";

    public static void open(Activity activity, String deviceAddress) {
        Intent intent = new Intent(activity, FactorySetupActivity.class);
        intent.putExtra(extraMacAddress, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }

}
