package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.wizard.WizardMainActivity;

public abstract class WizardLauncher {

    private static int requestCode = 2;

    public static String menuExtra = "wizard.menu.arg";

    public static String resumeExtra = "wizard.resume.arg";

    /**
     * resume marks a revisit, after which the wizard just finishes (the start screen's "How it
     * works"); menu opens the extended page set (the drawer, the app's menu).
     */
    public static void openWizard(Activity activity, boolean resume, boolean menu) {
        Intent intent = new Intent(activity, WizardMainActivity.class);
        intent.putExtra(menuExtra, menu);
        intent.putExtra(resumeExtra, resume);
        activity.startActivityForResult(intent, requestCode);
    }
}
