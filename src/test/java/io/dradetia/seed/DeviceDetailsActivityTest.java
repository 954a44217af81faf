package io.dradetia.seed;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.DeviceSettingsActivityTest.WAIT_MS;
import static io.dradetia.seed.DeviceSettingsActivityTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The details screen opened from the settings screen of a stand-in light: the module's data at
 * once, its firmware and library versions and serial number once the module answers the reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    @Test
    public void showsTheVersionsAndSerialTheModuleReports() {
        Application app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
        ModuleStandIn light = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:41", 17, 2, "Hall light");
        DeviceSettingsActivity settings = DeviceSettingsActivityTest.openSettings(DeviceSettingsActivityTest.openMain(app), "Hall light");
        settings.findViewById(R.id.detail_export).performClick();
        DeviceDetailsActivity details = DeviceSettingsActivityTest.next(settings, DeviceDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        assertTrue(ModuleStandIn.waitFor(() -> hasText(screen, "Hall light") && hasText(screen, light.address()), WAIT_MS));
        assertTrue(ModuleStandIn.waitFor(() -> details.findViewById(R.id.details_progress).getVisibility() == View.GONE, WAIT_MS));
        // the module's version reads, y.m.build (date), and its serial number info item
        assertEquals("1.4.12 (24.05.17 10:30)", second(details, R.id.details_model));
        assertEquals("1.2.12 (24.05.17 10:30)", second(details, R.id.details_serial));
        assertTrue(second(details, R.id.details_status).matches("2024[0-9a-f]{4}"));
    }

    private static String second(DeviceDetailsActivity details, int row) {
        View item = details.findViewById(row);
        assertEquals(View.VISIBLE, item.getVisibility());
        return ((TextView) item.findViewById(R.id.price)).getText().toString();
    }
}
