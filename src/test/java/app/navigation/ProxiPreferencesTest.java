package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 7: what one screen stores under one member, another reads under its pair. The per-module
 * names, descriptions and icons are read back in DeviceItemFactoryTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxiPreferencesTest {
    @Test
    public void valuesStoredByOneCallerAreReadByAnother() {
        Context c = RuntimeEnvironment.getApplication();
        assertFalse(ProxiPreferences.isWizardFlag(c));
        assertTrue(ProxiPreferences.isVibrationEnabled(c));
        assertEquals(15 * 60 * 1000L, ProxiPreferences.getWidgetUpdateInterval(c));

        ProxiPreferences.setWizardFlag(c, true);                       // the wizard
        assertTrue(ProxiPreferences.isWizardFlag(c));                   // the start screen
        ProxiPreferences.setFirstStart(c, true);
        assertTrue(ProxiPreferences.isFirstStart(c));
        ProxiPreferences.setThemeType(c, 2);                            // settings menu
        assertEquals(2, ProxiPreferences.getThemeType(c));              // start and main screens
        ProxiPreferences.setDemoMode(c, true);                          // main screen
        assertTrue(ProxiPreferences.isDemoMode(c));                     // widget module finder
        ProxiPreferences.setWidgetUpdateInterval(c, 60_000L);           // settings menu
        assertEquals(60_000L, ProxiPreferences.getWidgetUpdateInterval(c)); // widget alarm
        ProxiPreferences.setVibrationEnabled(c, false);                  // settings menu
        assertFalse(ProxiPreferences.isVibrationEnabled(c));             // haptics
    }
}
