/*
 * Drives the settings screen under Robolectric and checks where each choice lands. The dark-theme
 * click goes to ProxiPreferences and to AppCompat's process-wide default night mode. The vibration
 * switch is stored, and the 30-minute interval is stored and followed by a broadcast to
 * ModuleAppWidgetProvider. The hidden-devices row starts HiddenDevicesActivity. The one test runs
 * these clicks in order against a single activity built with setup().
 */
package io.dradetia.seed.menu;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.navigation.ProxiPreferences;
import io.dradetia.seed.FreshProcess;
import io.dradetia.seed.R;
import io.dradetia.seed.menu.subMenu.HiddenDevicesActivity;
import io.dradetia.seed.widget.ModuleAppWidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as the drawer opens it: each choice is stored and takes effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuActivityTest {

    /**
     * AppCompatDelegate's default night mode is static, so the dark-theme click would otherwise
     * leak into later tests in the same JVM. Running before as well as after also protects this
     * test from earlier ones.
     */
    @Before
    @After
    public void freshNightMode() throws Exception {
        FreshProcess.nightMode();
    }

    @Test
    public void choicesAreStoredAndHiddenDevicesOpen() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsMenuActivity settings = Robolectric.buildActivity(SettingsMenuActivity.class,
                new Intent(app, SettingsMenuActivity.class)).setup().get();

        settings.findViewById(R.id.theme_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ProxiPreferences.getThemeType(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The vibration check relies on vibration being enabled in fresh preferences, because one
        // click toggles it, and the assertion that follows expects off.
        assertTrue(ProxiPreferences.isVibrationEnabled(app));
        settings.findViewById(R.id.vibration_switch).performClick();
        assertFalse(ProxiPreferences.isVibrationEnabled(app));

        settings.findViewById(R.id.interval_30).performClick();
        // The interval is stored in milliseconds: 30 * 60000 = 1,800,000.
        assertEquals(30 * 60000L, ProxiPreferences.getWidgetUpdateInterval(app));
        // Only the last recorded broadcast is inspected, so the widget update must be the most
        // recent one the interval click sends.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(ModuleAppWidgetProvider.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());

        // Robolectric records the started intent without launching it, so the test checks the
        // component of that intent.
        settings.findViewById(R.id.hidden_devices_item).performClick();
        assertEquals(HiddenDevicesActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
