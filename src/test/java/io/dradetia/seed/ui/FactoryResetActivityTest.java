/*
 * Tests factory reset reached from DeviceMoreSettingsActivity. Before the module has loaded, a tap
 * is ignored. Once it has loaded, a wrong code shows the bad-code banner and the admin password
 * resets the module and opens MainActivity. The static helpers next and moreSettings, which pair a
 * module and reach its more settings, are reused by other tests in the package. Each started
 * intent is awaited, checked against the expected screen and then built by hand, because
 * Robolectric only records it.
 */
package io.dradetia.seed.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.DeviceMoreSettingsLauncher;
import app.navigation.FactoryResetNavigation;
import app.user.UserSlot;
import io.dradetia.seed.DeviceMoreSettingsActivity;
import io.dradetia.seed.ProxiApplication;
import io.dradetia.seed.R;
import io.dradetia.seed.SettingsResetActivity;
import io.dradetia.seed.ui.main.MainActivity;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Factory reset from more settings: the reset screen refuses a wrong code with its banner and
 * resets the module with the admin password, then returns to the main screen; a tap before it has
 * the module does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetActivityTest {
    /**
     * This is the ceiling in milliseconds for each ModuleStandIn.waitFor in this class and for
     * next.
     */
    private static final long WAIT_MS = 20000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    /** The intent the screen started last, which must open the expected screen. */
    public static Intent next(Activity from, Class<?> expected) {
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, WAIT_MS));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The main screen listing the module, paired under the admin's password, then its more settings. */
    public static DeviceMoreSettingsActivity moreSettings(ModuleStandIn module, String adminPassword) {
        Application app = RuntimeEnvironment.getApplication();
        ProxiApplication.getInstance().getRepository().connect(module.address(), UserSlot.ADMIN, adminPassword);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RecyclerView list = main.findViewById(R.id.notification_recycler);
        assertTrue(ModuleStandIn.waitFor(() -> list.getChildCount() == 1, WAIT_MS));
        DeviceMoreSettingsLauncher.openDeviceMoreSettings(main, module.name(), module.address());
        return Robolectric.buildActivity(DeviceMoreSettingsActivity.class, next(main, DeviceMoreSettingsActivity.class)).setup().get();
    }

    @Test
    public void tapBeforeTheModuleHasLoadedIsIgnored() {
        Intent intent = new Intent(app, FactoryResetActivity.class)
                .putExtra(FactoryResetNavigation.extraName, "Porch")
                .putExtra(FactoryResetNavigation.extraMacAddress, "C4:7F:51:00:00:42");
        FactoryResetActivity reset = Robolectric.buildActivity(FactoryResetActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.editText)).setText("porch-secret");
        reset.findViewById(R.id.factory_reset_button).performClick();
        // Running the posted main-looper work lets any reaction to the click happen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.findViewById(R.id.factory_reset_button).isEnabled());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void rightCodeResetsTheModuleAndWrongCodeShowsItsBanner() {
        ModuleStandIn module = ModuleStandIn.start("C4:7F:51:00:00:41", 17, 3, "Porch");
        // The admin password stored on the module matches the one moreSettings connects with, so
        // the pairing succeeds.
        module.setUser(UserSlot.ADMIN.getId(), 3, "porch-secret");
        DeviceMoreSettingsActivity more = moreSettings(module, "porch-secret");
        more.findViewById(R.id.resetItem).performClick();
        SettingsResetActivity settingsReset = Robolectric.buildActivity(SettingsResetActivity.class, next(more, SettingsResetActivity.class)).setup().get();
        settingsReset.findViewById(R.id.btn_reset).performClick();
        // The reset button's start of FactoryResetActivity is posted, so the looper runs before
        // next reads it.
        shadowOf(Looper.getMainLooper()).idle();
        FactoryResetActivity reset = Robolectric.buildActivity(FactoryResetActivity.class, next(settingsReset, FactoryResetActivity.class)).setup().get();
        // data becomes non-null once the screen has the module; a tap before that is ignored, as
        // the first test shows.
        assertTrue(ModuleStandIn.waitFor(() -> reset.data != null, WAIT_MS));

        EditText code = reset.findViewById(R.id.editText);
        code.setText("porch-guess");
        reset.findViewById(R.id.factory_reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = reset.findViewById(R.id.factory_reset_alert).findViewById(R.id.alert_title);
        assertEquals(app.getString(R.string.factory_reset_bad_code_error), title.getText().toString());

        // The right password padded with spaces is accepted, so the screen compares the trimmed
        // input.
        code.setText(" porch-secret ");
        reset.findViewById(R.id.factory_reset_button).performClick();
        next(reset, MainActivity.class);
        // After the reset the module reports mode 1 and the admin user's level 0.
        assertEquals(1, module.mode());
        assertEquals(0, module.userLevel(UserSlot.ADMIN.getId()));
    }
}
