/*
 * Provides openMoreSettings and settingRows and checks the more-settings screen for a power module
 * and a shade. openMoreSettings goes from the main screen to the module's settings, presses the
 * details row and returns the more-settings screen captured by next. settingRows waits for the
 * rows to load and keeps the MenuItemView children. The power test clicks each row and reads the
 * ModuleBinding in the next ConfigurationActivity's intent, checking both the order of the rows
 * and the state each opens.
 */
package io.dradetia.seed;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.navigation.ConfigurationNavigation;
import app.navigation.UserGroupTypesLauncher;
import app.settings.ModuleBinding;
import app.settings.ModuleState;
import io.dradetia.seed.menu.UserGroupTypesActivity;
import io.dradetia.seed.ui.ConfigurationActivity;
import io.dradetia.seed.ui.view.MenuItemView;
import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.DeviceSettingsActivityTest.WAIT_MS;
import static io.dradetia.seed.DeviceSettingsActivityTest.hasText;
import static io.dradetia.seed.DeviceSettingsActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The more-settings screen opened from the settings screen of a stand-in module: a row per
 * setting of the module's type opening the configuration screen, and the rows of the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMoreSettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    public static DeviceMoreSettingsActivity openMoreSettings(Application app, String name) {
        DeviceSettingsActivity settings = DeviceSettingsActivityTest.openSettings(DeviceSettingsActivityTest.openMain(app), name);
        // The details row opens more settings.
        settings.findViewById(R.id.details).performClick();
        return next(settings, DeviceMoreSettingsActivity.class);
    }

    /** The setting rows, once the module is loaded. */
    public static List<MenuItemView> settingRows(DeviceMoreSettingsActivity more, int count) {
        LinearLayout container = more.findViewById(R.id.itemContainer);
        List<MenuItemView> rows = new ArrayList<>();
        // Rows are ready when the container holds twice count children, one MenuItemView and one
        // other view per setting; the waitFor result is ignored, so a timeout shows up in the
        // caller's size check.
        ModuleStandIn.waitFor(() -> container.getChildCount() == 2 * count, WAIT_MS);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Keeps only the MenuItemView children, dropping the other views.
            if (container.getChildAt(i) instanceof MenuItemView) rows.add((MenuItemView) container.getChildAt(i));
        }
        return rows;
    }

    private static <T extends Activity> T open(DeviceMoreSettingsActivity more, int row, Class<T> type) {
        more.findViewById(row).performClick();
        // Returns the activity the click started, captured through next.
        return next(more, type);
    }

    @Test
    public void powerModuleRowsOpenTheirScreens() {
        DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:51", 18, 2, "Kitchen power");
        DeviceMoreSettingsActivity more = openMoreSettings(app, "Kitchen power");
        List<MenuItemView> rows = settingRows(more, 4);
        // Expected in row order: power switch for channels 1 and 2, then default state for
        // channels 1 and 2.
        ModuleState[] expected = {ModuleState.POWER_SWITCH_FIRST_CHANNEL, ModuleState.POWER_SWITCH_SECOND_CHANNEL,
                ModuleState.DEFAULT_STATE_FIRST_CHANNEL, ModuleState.DEFAULT_STATE_SECOND_CHANNEL};
        assertEquals(4, rows.size());
        // The second row's label is the power switch text formatted with channel 2.
        assertTrue(hasText(rows.get(1), more.getString(R.string.module_state_power_switch, 2)));
        for (int i = 0; i < 4; i++) {
            rows.get(i).performClick();
            ConfigurationActivity configuration = next(more, ConfigurationActivity.class);
            // The binding in the intent names the state that row configures.
            ModuleBinding binding = (ModuleBinding) configuration.getIntent().getSerializableExtra(ConfigurationNavigation.extraType);
            assertEquals(expected[i], binding.getState());
        }
        // A power module has no calibration row.
        assertEquals(View.GONE, more.findViewById(R.id.upgradeItem).getVisibility());

        UserGroupTypesActivity password = open(more, R.id.changePasswordItem, UserGroupTypesActivity.class);
        // The password row opens user groups in change-password mode.
        assertEquals("change.pass.mode", password.getIntent().getStringExtra(UserGroupTypesLauncher.modeExtra));
        open(more, R.id.resetItem, SettingsResetActivity.class);
        open(more, R.id.logItem, DeviceAccessibillityActivity.class);
        // the firmware row's check: DeviceMoreSettingsFirmwareTest, against the firmware server stand-in
    }

    @Test
    public void shadeHasNoSettingRowsButCalibration() {
        DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:52", 19, 2, "Bedroom shade");
        DeviceMoreSettingsActivity more = openMoreSettings(app, "Bedroom shade");
        // The calibration row appears once the shade module is loaded.
        assertTrue(ModuleStandIn.waitFor(() -> more.findViewById(R.id.upgradeItem).getVisibility() == View.VISIBLE, WAIT_MS));
        // No setting rows at all for a shade.
        assertEquals(0, ((LinearLayout) more.findViewById(R.id.itemContainer)).getChildCount());
        open(more, R.id.upgradeItem, CalibrationActivity.class);
    }
}
