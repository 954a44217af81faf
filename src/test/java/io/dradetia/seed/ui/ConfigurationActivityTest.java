/*
 * Covers ConfigurationActivity opened from a setting row of DeviceMoreSettingsActivity for a
 * paired ModuleStandIn. Each test seeds the module's settings, opens the row through the
 * more-settings screen and checks that the matching option is selected. It then picks another
 * option and saves, and reads the module's stored settings to confirm the write. The last case
 * changes the module's user credentials before the save, so the module refuses it and the screen
 * shows its error banner and stays open.
 */
package io.dradetia.seed.ui;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.navigation.HueBarDrawable;
import io.dradetia.seed.DeviceMoreSettingsActivity;
import io.dradetia.seed.DeviceMoreSettingsActivityTest;
import io.dradetia.seed.DeviceSettingsActivityTest;
import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.ConfigurationItemView;
import io.dradetia.seed.ui.view.MenuItemView;
import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.DeviceSettingsActivityTest.WAIT_MS;
import static io.dradetia.seed.DeviceSettingsActivityTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configuration screen opened from a setting row of the more-settings screen of a stand-in
 * module: the module's current value selected, another option (colour, channel switch) saved to
 * the module, and a save the module refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    /**
     * The row's click starts ConfigurationActivity, which DeviceSettingsActivityTest.next builds
     * from the recorded intent. The toolbar progress hides once the module's current value has
     * loaded, so callers can read the option selection safely.
     */
    private static ConfigurationActivity open(DeviceMoreSettingsActivity more, List<MenuItemView> rows, int row) {
        rows.get(row).performClick();
        ConfigurationActivity configuration = DeviceSettingsActivityTest.next(more, ConfigurationActivity.class);
        assertTrue(ModuleStandIn.waitFor(() -> configuration.findViewById(R.id.toolbar_progress).getVisibility() != View.VISIBLE, WAIT_MS));
        return configuration;
    }

    /** The option row with this title; the screen marks the chosen one selected. */
    private static ConfigurationItemView option(ConfigurationActivity configuration, int title) {
        // Only direct children of main_container are scanned, and the first ConfigurationItemView
        // whose texts include the title wins. A missing option fails with the title's string in
        // the message.
        LinearLayout options = configuration.findViewById(R.id.main_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            View child = options.getChildAt(i);
            if (child instanceof ConfigurationItemView && hasText(child, configuration.getString(title))) return (ConfigurationItemView) child;
        }
        throw new AssertionError("no option " + configuration.getString(title));
    }

    @Test
    public void plugHighlightColourIsSavedToTheModule() {
        ModuleStandIn plug = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:61", 28, 2, "Fan plug");
        plug.setSetting(1, 9); // highlight off
        DeviceMoreSettingsActivity more = DeviceMoreSettingsActivityTest.openMoreSettings(app, "Fan plug");
        // Row index 1 of this module's setting rows opens the highlight configuration.
        ConfigurationActivity configuration = open(more, DeviceMoreSettingsActivityTest.settingRows(more, 2), 1);
        assertTrue(option(configuration, R.string.config_highlight_off).isSelected());

        ConfigurationItemView colour = option(configuration, R.string.config_highlight_color);
        colour.performClick();
        // Choosing the colour option deselects "off", so only one option is selected at a time.
        assertTrue(colour.isSelected() && !option(configuration, R.string.config_highlight_off).isSelected());
        SeekBar hue = colour.findViewById(R.id.bulb_picker);
        // setProgress alone does not report a finished drag, so the listener is taken from the
        // shadow and told the touch stopped, as a finger lift would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(hue).getOnSeekBarChangeListener();
        hue.setProgress(hue.getMax() / 3);
        listener.onStopTrackingTouch(hue);
        configuration.findViewById(R.id.button_set_highlight).performClick();
        assertTrue(ModuleStandIn.waitFor(configuration::isFinishing, WAIT_MS));
        // Setting 1 must now hold 1, and the module's first colour component must match the value
        // HueBarDrawable gives for the same index, within 0.001.
        assertEquals(1, (int) plug.setting(1)); // COLOR
        double[] picked = HueBarDrawable.getHslForIndex(hue.getMax() / 3);
        assertEquals(picked[0], plug.color()[0], 1e-3);
    }

    @Test
    public void secondChannelSwitchIsSavedAndARefusedSaveShowsTheError() {
        ModuleStandIn power = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:62", 18, 3, "Kitchen power");
        power.setSetting(3, 2); // second channel's switch: classic single
        power.setSetting(4, 1); // active channels: the first only
        DeviceMoreSettingsActivity more = DeviceMoreSettingsActivityTest.openMoreSettings(app, "Kitchen power");
        // The row list is kept so the same more-settings screen can open a second row later in the
        // test.
        List<MenuItemView> rows = DeviceMoreSettingsActivityTest.settingRows(more, 4);
        ConfigurationActivity configuration = open(more, rows, 1);
        assertTrue(option(configuration, R.string.config_classic_single).isSelected());
        Switch active = configuration.findViewById(R.id.switchConnected);
        assertEquals(View.VISIBLE, configuration.findViewById(R.id.containerConnected).getVisibility());
        // Only the first channel is active, so the second channel's switch starts unchecked.
        assertTrue(!active.isChecked());

        option(configuration, R.string.config_bell_single).performClick();
        active.setChecked(true);
        configuration.findViewById(R.id.button_set_highlight).performClick();
        assertTrue(ModuleStandIn.waitFor(configuration::isFinishing, WAIT_MS));
        // The chosen option stores 1 in setting 3, and the checked switch changes setting 4 from 1
        // to 3.
        assertEquals(1, (int) power.setting(3));
        assertEquals(3, (int) power.setting(4));

        configuration = open(more, rows, 0);
        option(configuration, R.string.config_no_switch).performClick();
        // Changing user 1's credentials on the module after the screen has loaded makes the module
        // refuse the next save.
        power.setUser(1, 3, "changed elsewhere");
        configuration.findViewById(R.id.button_set_highlight).performClick();
        View banner = configuration.findViewById(R.id.config_notification_alert);
        assertTrue(ModuleStandIn.waitFor(() -> banner.getVisibility() == View.VISIBLE, WAIT_MS));
        assertTrue(hasText(banner, configuration.getString(R.string.message_generic_error)));
        // After a refused save the screen stays open and the module's setting 1 remains unset
        // (null).
        assertTrue(!configuration.isFinishing());
        assertEquals(null, power.setting(1));
    }
}
