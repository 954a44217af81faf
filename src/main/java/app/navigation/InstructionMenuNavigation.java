/*
 * Launches the instruction menu activity for a result from the given activity, tagged with a fixed
 * private request code.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.menu.InstructionMenuActivity;

public abstract class InstructionMenuNavigation {

    private static int requestCode = 6;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, InstructionMenuActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
