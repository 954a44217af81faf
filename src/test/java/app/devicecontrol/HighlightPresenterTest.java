package app.devicecontrol;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.contract.ConfigurationView;
import app.module.DeviceModule;
import app.module.SpectrumModule;
import app.navigation.DeviceStates;
import app.settings.HighlightConfig;
import app.settings.ModuleBinding;
import io.dradetia.seed.DeviceSettingsActivityTest;
import io.dradetia.seed.ProxiApplication;
import io.dradetia.seed.R;
import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.DeviceSettingsActivityTest.WAIT_MS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The option HighlightPresenter selects from the value it reads from a stand-in module (a colour
 * highlight with no colour counts as off; a value no option has selects none), and a read the
 * module refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightPresenterTest {
    /**
     * Holds the latest list the repository emitted, replaced whole on each emission; it starts
     * empty, so a poll that runs before the first emission finds nothing and keeps waiting.
     */
    private final AtomicReference<List<DeviceModule>> listed = new AtomicReference<>(new ArrayList<>());

    /** What the presenter shows. */
    private static final class Screen implements ConfigurationView {
        /**
         * A boxed Boolean that stays null until the first setLoading call, so waiting for FALSE
         * tells a finished read apart from one that has not started.
         */
        Boolean loading;
        HighlightConfig selected;
        double[] color;
        int message;

        @Override public void setLoading(boolean loading) { this.loading = loading; }
        /**
         * Deselections are ignored, so this holds the last option marked selected and stays null
         * when no option was ever selected.
         */
        @Override public void setConfigSelected(HighlightConfig config, boolean selected) { if (selected) this.selected = config; }
        @Override public void setSaving(boolean saving) { }
        @Override public void setChannelActive(boolean active) { }
        @Override public void setConfigColor(HighlightConfig config, double[] hsl) { color = hsl; }
        /**
         * Only the message resource is kept; 0 means no message was shown.
         */
        @Override public void showMessage(int titleRes, int messageRes) { message = messageRes; }
        @Override public Activity getActivity() { return null; }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
        // Each emitted list is stored whole into the listed field.
        ProxiApplication.getInstance().getRepository().observeDeviceList().subscribe(listed::set);
    }

    private DeviceModule listed(ModuleStandIn module) {
        AtomicReference<DeviceModule> found = new AtomicReference<>();
        assertTrue(ModuleStandIn.waitFor(() -> {
            for (DeviceModule each : listed.get()) if (each.getName().equals(module.address())) found.set(each);
            return found.get() != null;
        }, WAIT_MS));
        return found.get();
    }

    /** Starts a presenter on the module's setting row and waits until it has read the value. */
    private static Screen load(DeviceModule module, int row) {
        Screen screen = new Screen();
        // The row indexes the module's setting rows; for class 28 these are DEFAULT_STATE then
        // HIGHLIGHT, so row 1 is the highlight row.
        ModuleBinding binding = DeviceStates.getStates(module).get(row);
        new HighlightPresenter(screen, module.getName(), binding).start();
        // Waiting for loading to turn false, rather than for any value, ensures the read has
        // finished before the screen is returned.
        assertTrue(ModuleStandIn.waitFor(() -> Boolean.FALSE.equals(screen.loading), WAIT_MS));
        return screen;
    }

    @Test
    public void readValueSelectsTheMatchingOption() {
        ModuleStandIn coloured = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:71", 28, 2, "Colour plug");
        coloured.setSetting(1, 1); // highlight: colour
        ModuleStandIn dark = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:72", 28, 2, "Dark plug");
        ModuleStandIn power = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:73", 18, 2, "Kitchen power");
        power.setSetting(2, 7); // second channel's default state: no such option

        DeviceModule darkModule = listed(dark);
        AtomicBoolean reset = new AtomicBoolean();
        ((SpectrumModule) darkModule).resetSpectrum().subscribe(() -> reset.set(true));
        // Passes only once the reset has completed and the module's third spectrum value reads 0.
        assertTrue(ModuleStandIn.waitFor(() -> reset.get() && ((SpectrumModule) darkModule).getSpectrumValues()[2] == 0, WAIT_MS));
        assertEquals(1, (int) dark.setting(1)); // colour, with no colour

        Screen screen = load(listed(coloured), 1);
        assertEquals(HighlightConfig.HighlightMode.HIGHLIGHT_COLOR, screen.selected.getMode());
        assertArrayEquals(coloured.color(), screen.color, 1e-3);
        // Setting 1 still reads 1 here, but with the spectrum cleared the presenter selects
        // HIGHLIGHT_OFF instead.
        assertEquals(HighlightConfig.HighlightMode.HIGHLIGHT_OFF, load(darkModule, 1).selected.getMode());
        // Row 3 of class 18 is DEFAULT_STATE_SECOND_CHANNEL; value 7 matches no option, so nothing
        // is selected.
        assertNull(load(listed(power), 3).selected);
    }

    @Test
    public void readRefusedByTheModuleShowsTheError() {
        ModuleStandIn power = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:74", 18, 3, "Kitchen power");
        DeviceModule module = listed(power);
        power.setUser(1, 3, "changed elsewhere");
        Screen screen = load(module, 0);
        // A refused read selects no option and reports the generic error instead.
        assertNull(screen.selected);
        assertEquals(R.string.message_generic_error, screen.message);
    }

    @Test
    public void aReadThatArrivesAfterStopStillSelectsTheOption() {
        ModuleStandIn coloured = DeviceSettingsActivityTest.pairedModule("C4:7F:51:00:00:75", 28, 2, "Colour plug");
        coloured.setSetting(1, 1);
        DeviceModule module = listed(coloured);
        // The request count is taken first, so the wait below passes only once this presenter's
        // read has gone out.
        int before = coloured.requests();
        Screen screen = new Screen();
        HighlightPresenter presenter = new HighlightPresenter(screen, module.getName(), DeviceStates.getStates(module).get(1));
        presenter.start();
        assertTrue(ModuleStandIn.waitFor(() -> coloured.requests() > before, WAIT_MS));
        // Stop runs after the request is sent but possibly before its reply arrives.
        presenter.stop();
        assertTrue(ModuleStandIn.waitFor(() -> Boolean.FALSE.equals(screen.loading), WAIT_MS));
        // A late reply raises no error message and still applies the selection.
        assertEquals(0, screen.message);
        assertEquals(HighlightConfig.HighlightMode.HIGHLIGHT_COLOR, screen.selected.getMode());
    }
}
