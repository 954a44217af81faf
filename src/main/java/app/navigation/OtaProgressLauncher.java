/*
 * Opens the update-progress screen for a result with the same file and address extras as
 * OtaLauncher. Its own request code, 5, lets the caller tell its result apart from OtaLauncher's
 * 4.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ota.OtaProgressActivity;

public abstract class OtaProgressLauncher {

    private static int requestCode = 5;

    /**
     * Uses OtaLauncher's keys, which OtaProgressActivity reads.
     */
    public static void openOtaProgress(Activity activity, String fileUri, String deviceAddress) {
        Intent intent = new Intent(activity, OtaProgressActivity.class);
        intent.putExtra(OtaLauncher.filePathArg, fileUri);
        intent.putExtra(OtaLauncher.macAddressArg, deviceAddress);
        activity.startActivityForResult(intent, requestCode);
    }
}
