/*
 * Opens the change-password screen for one device and one user slot and launches it for a result
 * with a fixed request code. The screen gets the device name, the MAC address and a numeric user
 * id as extras.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.user.UserSlot;
import io.dradetia.seed.ChangePasswordActivity;

public abstract class ChangePasswordNavigation {

    private static int requestCode = 20;

    /**
     * Role ids are read from UserSlot once, when this class initializes; callers pass one of them
     * as the user argument of open.
     */
    public static final int ADMIN_ROLE = UserSlot.ADMIN.getId();

    public static final int USER_ROLE = UserSlot.USER.getId();

    public static final int GUEST_ROLE = UserSlot.GUEST.getId();

    public static String extraName = "device.change.pass.name.arg";

    public static String extraMacAddress = "device.change.pass.macaddress.arg";

    public static String extraUserId = "device.change.pass.userid.arg";

    public static void open(Activity activity, String deviceName, String deviceAddress, int user) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        intent.putExtra(extraName, deviceName);
        intent.putExtra(extraMacAddress, deviceAddress);
        // Stored as an int extra, so the receiving screen must read it as an int under
        // extraUserId.
        intent.putExtra(extraUserId, user);
        activity.startActivityForResult(intent, requestCode);
    }
}
