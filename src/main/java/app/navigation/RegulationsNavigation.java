/*
 * Opens the regulations screen for a result with a fixed request code. A boolean extra tells the
 * screen whether to show its buttons.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.RegulationsActivity;

public abstract class RegulationsNavigation {

    private static int requestCode = 23;

    public static String extraButtons = "regulations.buttons";

    public static void open(Activity activity, boolean showButtons) {
        Intent intent = new Intent(activity, RegulationsActivity.class);
        intent.putExtra(extraButtons, showButtons);
        activity.startActivityForResult(intent, requestCode);
    }

}
