/*
 * Launches the settings menu activity for a result from the given activity, tagged with a fixed
 * private request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.menu.SettingsMenuActivity;

public abstract class SettingsMenuNavigation {

    private static int requestCode = 7;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, SettingsMenuActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
