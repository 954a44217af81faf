/*
 * Opens the update-failure screen for a result with a fixed request code. A boolean extra tells
 * the screen whether the failure was a read error.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ota.OtaFailedActivity;

public abstract class OtaFailedNavigation {

    private static int requestCode = 24;

    public static String extraReadError = "ota.is.read.error.arg";

    public static void open(Activity activity, boolean isReadError) {
        Intent intent = new Intent(activity, OtaFailedActivity.class);
        intent.putExtra(extraReadError, isReadError);
        activity.startActivityForResult(intent, requestCode);
    }

}
