/*
 * Opens the screen shown after a password is set, handing it the device name and address under its
 * own keys. The result comes back to the caller with request code 9.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.PasswordSetSuccessActivity;

public abstract class PasswordSetSuccessLauncher {

    private static int requestCode = 9;

    public static String nameExtra = "password.set.success.name.arg";

    public static String macAddressExtra = "password.set.success.macaddress.arg";

    public static void openPasswordSetSuccess(Activity activity, String deviceName, String deviceAddress) {
        Intent intent = new Intent(activity, PasswordSetSuccessActivity.class);
        intent.putExtra(nameExtra, deviceName);
        intent.putExtra(macAddressExtra, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }
}
