/*
 * Exercises the OTA flow against a ModuleStandIn installed into the application. OtaActivity runs
 * battery and signal checks that gate the download button, and its click starts
 * OtaProgressActivity. That screen sends the firmware file to the module and then starts
 * OtaSuccessActivity or OtaFailedActivity. Robolectric only records started intents, so each next
 * screen is built from the recorded intent by hand. Asynchronous steps are awaited either with
 * ModuleStandIn.waitFor or with transfer, which only advances the main looper's clock.
 */
package io.dradetia.seed.ota;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.navigation.OtaFailedNavigation;
import app.navigation.OtaLauncher;
import io.dradetia.seed.R;
import io.dradetia.seed.ui.main.MainActivity;
import stubs.ble.ModuleStandIn;
import stubs.firmware.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OTA screens: the battery and signal checks enable the download button, the progress screen
 * switches the stand-in module to OTA mode and sends it the file block by block with the progress
 * shown, and ends on the success screen; an unreadable file or a module that stops answering ends
 * on the failure screen, whose buttons go to the main screen or close it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaActivityTest {
    /**
     * Both the module started by each test and every OTA intent use this MAC address, so the
     * screens find that module.
     */
    private static final String ADDRESS = "C4:7F:51:00:00:61";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    /**
     * The same two extras (file URI string and MAC address) launch both OtaActivity and
     * OtaProgressActivity, which lets a test open the progress screen directly.
     */
    private Intent otaIntent(Class<? extends Activity> screen, String file) {
        return new Intent(app, screen).putExtra(OtaLauncher.filePathArg, file).putExtra(OtaLauncher.macAddressArg, ADDRESS);
    }

    private String file(byte[] content) throws Exception {
        File file = new File(app.getFilesDir(), "update.bin");
        Files.write(file.toPath(), content);
        return Uri.fromFile(file).toString();
    }

    /**
     * The broadcast is sticky, so a receiver registered afterwards still gets the last value. With
     * the scale fixed at 100 the level is a percentage, for example level 80 is shown as "80%".
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /**
     * Runs the main looper ahead of real time, up to 300 s of its clock: once blocks flow the
     * transfer is main-looper work only, and the progress text costs it a frame per block.
     */
    private static boolean transfer(BooleanSupplier condition) {
        // The condition is checked before every 100 ms step, so the loop returns at the first true
        // value. Nothing sleeps in real time, so 3000 steps cost no wall-clock wait beyond the
        // work itself.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void checksEnableDownloadAndTheModuleTakesTheFirmwareWithProgressShown() throws Exception {
        ModuleStandIn module = ModuleStandIn.start(ADDRESS, 17, 2, "Hall light");
        // The image is 140,000 bytes, enough blocks for the progress text to pass through
        // intermediate percentages such as 50.
        byte[] firmware = FirmwareServer.image(140_000, 2);
        // At 15% while discharging the battery check fails, so the screen shows the try-again
        // button and the charging prompt instead of the download button.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ActivityController<OtaActivity> controller = Robolectric.buildActivity(OtaActivity.class, otaIntent(OtaActivity.class, file(firmware))).setup();
        OtaActivity ota = controller.get();
        View download = ota.findViewById(R.id.ota_download);
        View tryAgain = ota.findViewById(R.id.ota_try_again);
        assertTrue(ModuleStandIn.waitFor(() -> tryAgain.getVisibility() == View.VISIBLE, 30000));
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(ota.getString(R.string.charging), text(ota, R.id.txt_battery));

        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The activity is paused and resumed before retrying, with the 80% sticky broadcast
        // already sent, so the checks run again against the new level.
        controller.pause().resume();
        tryAgain.performClick();
        assertTrue(ModuleStandIn.waitFor(() -> download.getVisibility() == View.VISIBLE, 30000));
        assertEquals("80%", text(ota, R.id.txt_battery));
        assertEquals(ota.getString(R.string.done), text(ota, R.id.txt_state));

        download.performClick();
        Intent next = shadowOf(ota).getNextStartedActivity();
        assertEquals(OtaProgressActivity.class.getName(), next.getComponent().getClassName());
        OtaProgressActivity progress = Robolectric.buildActivity(OtaProgressActivity.class, next).setup().get();
        // The progress text uses the form "<n> %" with a space. Reaching "1 %" shows that the
        // module has been switched to OTA mode and blocks are flowing.
        assertTrue(ModuleStandIn.waitFor(() -> text(progress, R.id.progressNumber).equals("1 %"), 30000));
        Set<String> shown = new HashSet<>();
        // Every text seen at each looper step is collected, so the test can check a value that was
        // shown only briefly. The loop ends when the progress screen finishes.
        assertTrue(transfer(() -> {
            shown.add(text(progress, R.id.progressNumber));
            return progress.isFinishing();
        }));
        assertTrue(shown.contains("50 %"));
        // The module must hold exactly the bytes that were written to the file, so no block was
        // dropped or reordered.
        assertArrayEquals(firmware, module.image());

        next = shadowOf(progress).getNextStartedActivity();
        assertEquals(OtaSuccessActivity.class.getName(), next.getComponent().getClassName());
        OtaSuccessActivity success = Robolectric.buildActivity(OtaSuccessActivity.class, next).setup().get();
        // The success screen shows the module's name as the ModuleStandIn reports it.
        assertEquals("Hall light", text(success, R.id.ota_success_module_name));
    }

    @Test
    public void unreadableFileAndSilentModuleEndOnTheFailureScreen() throws Exception {
        ModuleStandIn module = ModuleStandIn.start(ADDRESS, 17, 9, "Hall light");
        // none.bin is never written, so reading the file fails before any transfer starts.
        OtaProgressActivity progress = Robolectric.buildActivity(OtaProgressActivity.class,
                otaIntent(OtaProgressActivity.class, Uri.fromFile(new File(app.getFilesDir(), "none.bin")).toString())).setup().get();
        assertTrue(ModuleStandIn.waitFor(progress::isFinishing, 20000));
        Intent failed = shadowOf(progress).getNextStartedActivity();
        // The read-error extra is true on this failure intent, and the failure screen then shows
        // the read-error message.
        assertTrue(failed.getBooleanExtra(OtaFailedNavigation.extraReadError, false));
        OtaFailedActivity screen = Robolectric.buildActivity(OtaFailedActivity.class, failed).setup().get();
        assertEquals(screen.getString(R.string.ota_module_read_error), text(screen, R.id.ota_failed_message));

        // Second case: this progress screen gets a readable file and the same module, which is
        // still answering.
        OtaProgressActivity second = Robolectric.buildActivity(OtaProgressActivity.class,
                otaIntent(OtaProgressActivity.class, file(FirmwareServer.image(140_000, 2)))).setup().get();
        assertTrue(ModuleStandIn.waitFor(() -> text(second, R.id.progressNumber).equals("1 %"), 30000));
        // The test waits for 10% so that the module falls silent in the middle of the transfer
        // rather than before it.
        assertTrue(transfer(() -> text(second, R.id.progressNumber).equals("10 %")));
        module.setSilent(true);
        // Once the module stops answering, the screen must give up and finish within the 300 s of
        // looper clock that transfer allows.
        assertTrue(transfer(second::isFinishing));
        failed = shadowOf(second).getNextStartedActivity();
        assertEquals(OtaFailedActivity.class.getName(), failed.getComponent().getClassName());
        screen = Robolectric.buildActivity(OtaFailedActivity.class, failed).setup().get();
        // Without the read-error extra, the failure screen shows its generic OTA failure message.
        assertEquals(screen.getString(R.string.ota_failed_error_message), text(screen, R.id.ota_failed_message));
        screen.findViewById(R.id.ota_failed_help).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The close button finishes the failure screen without starting another one.
        screen.findViewById(R.id.ota_failed_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
