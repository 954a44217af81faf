/*
 * Walks factory setup from the main list, using ModuleStandIn modules and
 * FactoryResetActivityTest.next to follow each started screen. A factory-new module's badge opens
 * FactorySetupActivity. There a short password is refused before anything is sent, a silent module
 * fails with the default banner, and an answering one is set up. Setup then leads through
 * PasswordSetSuccessActivity to DeviceDefaultAccessibilityActivity. The second test shows that
 * keeping the module's access there sends nothing and opens MainActivity once.
 */
package io.dradetia.seed.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.DeviceDefaultAccessibilityNavigation;
import io.dradetia.seed.DeviceDefaultAccessibilityActivity;
import io.dradetia.seed.DeviceSettingsActivityTest;
import io.dradetia.seed.PasswordSetSuccessActivity;
import io.dradetia.seed.R;
import io.dradetia.seed.ui.main.MainActivity;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Factory setup from the main list: a factory-new module's badge opens the setup screen, whose
 * name and password set the module up, then the password-set and default access screens; keeping
 * the module's access there only opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FactorySetupActivityTest {
    private static final long WAIT_MS = 20000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    /**
     * The title is read from the alert_title view inside the given banner, so the same helper
     * serves any screen's alert.
     */
    private static String bannerTitle(Activity activity, int alertId) {
        return ((TextView) activity.findViewById(alertId).findViewById(R.id.alert_title)).getText().toString();
    }

    @Test
    public void factoryNewModuleIsSetUpAndMadePublic() {
        ModuleStandIn module = ModuleStandIn.start("C4:7F:51:00:00:31", 17, 1, "SEED light");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RecyclerView list = main.findViewById(R.id.notification_recycler);
        assertTrue(ModuleStandIn.waitFor(() -> list.getChildCount() == 1, WAIT_MS));
        // A visible light_notification badge on the row marks the module as factory-new, and its
        // click opens the setup screen.
        View badge = list.getChildAt(0).findViewById(R.id.light_notification);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();

        FactorySetupActivity setup = Robolectric.buildActivity(FactorySetupActivity.class, FactoryResetActivityTest.next(main, FactorySetupActivity.class)).setup().get();
        ((EditText) setup.findViewById(R.id.nameEditText)).setText("Porch");
        ((EditText) setup.findViewById(R.id.passEditText)).setText("short");
        // "short" is refused by the screen itself: the wrong-password banner shows and the
        // module's request count stays 0.
        setup.findViewById(R.id.setup_button).performClick();
        assertTrue(ModuleStandIn.waitFor(() -> bannerTitle(setup, R.id.factory_setup_alert).equals(app.getString(R.string.pass_setup_wrong_pass_title)), WAIT_MS));
        assertEquals(0, module.requests());

        // a module that does not answer fails the setup with the default banner
        ((EditText) setup.findViewById(R.id.passEditText)).setText("porch-secret");
        module.setSilent(true);
        setup.findViewById(R.id.setup_button).performClick();
        View button = setup.findViewById(R.id.setup_button);
        // After a failed attempt the button must be enabled again for a retry, and the banner
        // shows the generic label_error title.
        assertTrue(ModuleStandIn.waitFor(() -> button.isEnabled() && bannerTitle(setup, R.id.factory_setup_alert).equals(app.getString(R.string.label_error)), WAIT_MS));
        // The failed attempt leaves the module in mode 1, the same mode it was started in.
        assertEquals(1, module.mode());

        module.setSilent(false);
        button.performClick();
        Intent done = FactoryResetActivityTest.next(setup, PasswordSetSuccessActivity.class);
        // A completed setup leaves the module in mode 3, with user 1 at level 3 and the name taken
        // from the name field.
        assertEquals(3, module.mode());
        assertEquals(3, module.userLevel(1));
        assertEquals("Porch", module.name());

        PasswordSetSuccessActivity success = Robolectric.buildActivity(PasswordSetSuccessActivity.class, done).setup().get();
        success.findViewById(R.id.btn_next).performClick();
        DeviceDefaultAccessibilityActivity access = Robolectric.buildActivity(DeviceDefaultAccessibilityActivity.class,
                FactoryResetActivityTest.next(success, DeviceDefaultAccessibilityActivity.class)).setup().get();
        // the module, now private, shows as such once the screen has it
        assertTrue(ModuleStandIn.waitFor(() -> access.findViewById(R.id.default_access_private).findViewById(R.id.header_text).isSelected(), WAIT_MS));
        // Choosing public and pressing next moves the module to mode 2 and opens MainActivity.
        access.findViewById(R.id.default_access_public).performClick();
        access.findViewById(R.id.default_access_next).performClick();
        FactoryResetActivityTest.next(access, MainActivity.class);
        assertEquals(2, module.mode());
    }

    @Test
    public void keepingTheModulesAccessOnlyOpensTheMainScreen() {
        // The module is paired in mode 3, so the access screen should open with private selected.
        ModuleStandIn module = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:32", 17, 3, "Porch");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RecyclerView list = main.findViewById(R.id.notification_recycler);
        assertTrue(ModuleStandIn.waitFor(() -> list.getChildCount() == 1, WAIT_MS));
        DeviceDefaultAccessibilityNavigation.open(main, "Porch", module.address());
        DeviceDefaultAccessibilityActivity access = Robolectric.buildActivity(DeviceDefaultAccessibilityActivity.class,
                FactoryResetActivityTest.next(main, DeviceDefaultAccessibilityActivity.class)).setup().get();
        assertTrue(ModuleStandIn.waitFor(() -> access.findViewById(R.id.default_access_private).findViewById(R.id.header_text).isSelected(), WAIT_MS));
        // The request count is taken before next is pressed, so any command sent by the press
        // would raise it.
        int sent = module.requests();
        access.findViewById(R.id.default_access_next).performClick();
        // next consumes the first MainActivity intent, so the peek in the check below only sees a
        // second start.
        FactoryResetActivityTest.next(access, MainActivity.class);
        // nothing is sent to the module, and the main screen is not opened a second time
        assertFalse(ModuleStandIn.waitFor(() -> module.requests() > sent || shadowOf(access).peekNextStartedActivity() != null, 3000));
    }
}
