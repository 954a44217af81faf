/*
 * Opens the user-group-types screen for a result with the device's name and address, plus a mode
 * string that selects what the screen does. The result returns under request code 19.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.menu.UserGroupTypesActivity;

public abstract class UserGroupTypesLauncher {

    private static int requestCode = 19;

    public static String nameExtra = "user.group.types.name.arg";

    public static String macAddressExtra = "user.group.types.macaddress.arg";

    /**
     * "share.mode" or "change.pass.mode".
     */
    public static String modeExtra = "user.group.types.mode.arg";

    public static void openUserGroupTypes(Activity activity, String deviceName, String deviceAddress, String mode) {
        Intent intent = new Intent(activity, UserGroupTypesActivity.class);
        intent.putExtra(nameExtra, deviceName);
        intent.putExtra(macAddressExtra, deviceAddress);
        // The mode is passed through without a check, so whatever string the caller gives reaches
        // the screen as is.
        intent.putExtra(modeExtra, mode);
        activity.startActivityForResult(intent, requestCode);
    }
}
