package io.dradetia.seed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.navigation.ProxiPreferences;
import app.navigation.RegulationsHelper;
import stubs.ble.ModuleStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app under Robolectric as the phone does, through the
 * activity that the manifest marks MAIN/LAUNCHER, and prints what its screen shows. Three stand-in
 * Bluetooth modules (stubs/test/java/stubs/ble/ModuleStandIn.java) are started first: a light, a
 * 2-channel power module and a shade. Then it starts the app again as a returning user (the flags
 * a first run stores), which opens the main list, and prints the list rows once the real
 * Bluetooth path (not demo mode) has found the modules.
 * Not a test (surefire's default names leave it out); run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
        ModuleStandIn.start("C4:7F:51:00:00:11", 17, 2, "Hall light");
        ModuleStandIn.start("C4:7F:51:00:00:12", 18, 2, "Kitchen power");
        ModuleStandIn.start("C4:7F:51:00:00:13", 19, 2, "Bedroom shade");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(
                RuntimeEnvironment.getApplication(), name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + name + " shows:");
        print(activity.getWindow().getDecorView());
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("=== and starts " + next.getComponent().getClassName());

        // A returning user: what the first run stored, then the launcher again.
        RegulationsHelper.acceptRegulations(app);
        ProxiPreferences.setWizardFlag(app, true);
        ProxiPreferences.setFirstStart(app, true);
        activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(activity).getNextStartedActivity();
        System.out.println("=== " + name + " again starts " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> mainType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(mainType, next).setup().get();
        RecyclerView list = main.findViewById(R.id.notification_recycler);
        ModuleStandIn.waitFor(() -> list.getChildCount() >= 3, 20000);
        System.out.println("=== " + mainType.getName() + " lists " + list.getChildCount() + " modules:");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println(row);
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), row);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
