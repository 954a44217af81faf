/*
 * Launches the about-app menu activity for a result from the given activity, tagged with a fixed
 * private request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.menu.AboutAppMenuActivity;

public abstract class AboutAppNavigation {

    private static int requestCode = 3;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, AboutAppMenuActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
