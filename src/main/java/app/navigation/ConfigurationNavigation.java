/*
 * Opens the configuration screen for one device and one module binding and launches it for a
 * result with a fixed request code. The name, MAC address and binding travel as extras.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.settings.ModuleBinding;
import io.dradetia.seed.ui.ConfigurationActivity;

public abstract class ConfigurationNavigation {

    private static int requestCode = 21;

    public static String extraName = "device.configuration.name.arg";

    public static String extraMacAddress = "device.configuration.macaddress.arg";

    public static String extraType = "device.configuration.type.arg";

    public static void open(Activity activity, String deviceName, String deviceAddress, ModuleBinding type) {
        Intent intent = new Intent(activity, ConfigurationActivity.class);
        intent.putExtra(extraName, deviceName);
        intent.putExtra(extraMacAddress, deviceAddress);
        // The binding goes through Intent.putExtra, so ModuleBinding must fit one of its object
        // overloads, such as Serializable or Parcelable.
        intent.putExtra(extraType, type);
        activity.startActivityForResult(intent, requestCode);
    }

}
