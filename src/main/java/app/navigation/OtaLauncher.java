/*
 * Starts the firmware-update screen for a result, passing the update file and the device address
 * as string extras under two public keys that OtaProgressLauncher also uses.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ota.OtaActivity;

public abstract class OtaLauncher {

    /**
     * The calling activity gets the result back in onActivityResult under 4. The other launchers
     * here use 2, 5, 8, 9, 14 and 19.
     */
    private static int requestCode = 4;

    public static String filePathArg = "ota.file.path.arg";

    public static String macAddressArg = "ota.macaddress.arg";

    public static void openOta(Activity activity, String fileUri, String deviceAddress) {
        Intent intent = new Intent(activity, OtaActivity.class);
        intent.putExtra(filePathArg, fileUri);
        intent.putExtra(macAddressArg, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }
}
