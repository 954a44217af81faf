/*
 * Opens the main screen for a result; when cleanAll is true it first clears the current task.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ui.main.MainActivity;

public abstract class MainNavigation {

    private static int requestCode = 1;

    public static void open(Activity activity, boolean cleanAll) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity already in the task, so Back
        // cannot return to earlier screens.
        if(cleanAll) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

}
