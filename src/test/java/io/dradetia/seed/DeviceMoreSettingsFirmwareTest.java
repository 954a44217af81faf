/*
 * Drives DeviceMoreSettingsActivity under Robolectric against a ModuleStandIn module and a
 * FirmwareServer, both started with class id 17 and 2 as second argument, and checks what the
 * firmware items do for each server answer. setUp starts the module and the server before it
 * builds the activity, then waits for the item container to fill, so each test begins with the
 * menu ready. tearDown stops whichever server the test last left in the field. A running check is
 * seen only through the firmware item's title, which reads the checking text while it runs and
 * returns to the check-for-updates text when it ends. Downloads are seen through Robolectric's
 * DownloadManager shadow, and FirmwareServer.download completes them.
 */
package io.dradetia.seed;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.navigation.DeviceMoreSettingsLauncher;
import app.navigation.OtaLauncher;
import io.dradetia.seed.ota.OtaActivity;
import stubs.ble.ModuleStandIn;
import stubs.firmware.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More settings: the firmware check asks the (stand-in) firmware server with the module's ids, a
 * newer firmware is downloaded and opens the OTA screen, unless it is for a higher protocol than
 * the module's; the other answers end the check; a picked file opens the OTA screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMoreSettingsFirmwareTest {
    private static final String ADDRESS = "C4:7F:51:00:00:41";
    /**
     * The image served for each download; the OTA test compares its bytes with the file the OTA
     * intent points at, so the download must be stored unchanged.
     */
    private final byte[] firmware = FirmwareServer.image(140_000, 2);
    private Application app;
    /**
     * Not final: a test may stop this server and start another with other arguments, and tearDown
     * stops whichever one is current.
     */
    private FirmwareServer server;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
        ModuleStandIn.start(ADDRESS, 17, 2, "Hall light");
        // The server is started before the activity is built, so the first click already has a
        // server to query.
        server = FirmwareServer.start(17, 2, firmware);
        Intent intent = new Intent(app, DeviceMoreSettingsActivity.class)
                .putExtra(DeviceMoreSettingsLauncher.nameExtra, "Hall light")
                .putExtra(DeviceMoreSettingsLauncher.macAddressExtra, ADDRESS);
        screen = Robolectric.buildActivity(DeviceMoreSettingsActivity.class, intent).setup().get();
        LinearLayout items = screen.findViewById(R.id.itemContainer);
        // The tests click items in this container, so setUp polls up to 15 s until it has at least
        // one child.
        assertTrue(ModuleStandIn.waitFor(() -> items.getChildCount() > 0, 15000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TextView checkTitle() {
        // The title of the firmware item is the only sign these tests read of whether a check is
        // still running.
        return screen.findViewById(R.id.firmwareUpdateItem).findViewById(R.id.menu_item_title);
    }

    /** Clicks "check for updates" and waits until the check has ended. */
    private void check() {
        screen.findViewById(R.id.firmwareUpdateItem).performClick();
        // A check counts as ended when the title is back to check_for_updates; the title is polled
        // for up to 20 s.
        assertTrue(ModuleStandIn.waitFor(() -> checkTitle().getText().toString().equals(screen.getString(R.string.check_for_updates)), 20000));
    }

    @Test
    public void newerFirmwareIsDownloadedAndOpensTheOtaScreen() throws Exception {
        screen.findViewById(R.id.firmwareUpdateItem).performClick();
        // This is read right after the click with no wait, so the title must change to the
        // checking text on the click itself.
        assertEquals(screen.getString(R.string.checking), checkTitle().getText().toString());
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // A newer firmware leads to exactly one DownloadManager request; the count is polled for
        // up to 20 s.
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 20000));
        // The first query carries the module's class id 17, a patchId of "1" and the module's
        // address.
        assertEquals("17", server.queries().get(0).get("classId"));
        assertEquals("1", server.queries().get(0).get("patchId"));
        assertEquals(ADDRESS, server.queries().get(0).get("mac"));

        // Completes the queued download; idling the main looper afterwards lets the app handle the
        // completion before the started activities are read.
        FirmwareServer.download(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ota = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), ota.getComponent().getClassName());
        assertEquals(ADDRESS, ota.getStringExtra(OtaLauncher.macAddressArg));
        File file = new File(Uri.parse(ota.getStringExtra(OtaLauncher.filePathArg)).getPath());
        // The stored file name is checked character for character against the name the app builds.
        assertEquals("17-2-1-1-1.2-3.2.bin", file.getName());
        assertArrayEquals(firmware, Files.readAllBytes(file.toPath()));
        // Once the OTA screen has been started, the check has ended.
        assertEquals(screen.getString(R.string.check_for_updates), checkTitle().getText().toString());
    }

    @Test
    public void newerFirmwareOfAHigherProtocolIsDownloadedButNotInstalled() throws Exception {
        // Makes the server offer firmware for protocol 2, which the class comment calls higher
        // than the module's: the file is still downloaded, but no OTA screen is started.
        server.protocol(2);
        screen.findViewById(R.id.firmwareUpdateItem).performClick();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 20000));
        FirmwareServer.download(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.check_for_updates), checkTitle().getText().toString());
    }

    @Test
    public void noUpdateServerErrorAndNoNetworkEndTheCheckWithoutDownload() throws Exception {
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // Each of the two answer codes must end the check without a download; check() returns only
        // after the title is back, so each query has been made before the next code is set.
        for (int code : new int[]{127, 5}) {
            server.answer(code);
            check();
        }
        // One query for each of the two checks.
        assertEquals(2, server.queries().size());
        server.stop();
        // A new server started with 1 instead of 2 as second argument; its query count starts from
        // zero, and its check also ends without a download.
        server = FirmwareServer.start(17, 1, firmware);
        check();
        assertEquals(1, server.queries().size());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the click shows the no_interner toast and leaves the title at
        // check_for_updates; the earlier network info is kept so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.firmwareUpdateItem).performClick();
        assertEquals(screen.getString(R.string.no_interner), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.check_for_updates), checkTitle().getText().toString());

        shadowOf(network).setActiveNetworkInfo(connected);
        server.stop();
        server = FirmwareServer.start(17, 2, firmware);
        // With answer 120 from a server set up like setUp's, a download request is made but no OTA
        // screen is started; this test never completes the download.
        server.answer(120);
        screen.findViewById(R.id.firmwareUpdateItem).performClick();
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 20000));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pickedFileOpensTheOtaScreen() {
        // Manual update asks the system for any content of type application/octet-stream.
        screen.findViewById(R.id.manualUpdateItem).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/octet-stream", pick.getType());
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // Feeds the picker's result back; the picked content URI reaches the OTA screen as its
        // file path string, with no download in between.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent ota = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), ota.getComponent().getClassName());
        assertEquals(picked.toString(), ota.getStringExtra(OtaLauncher.filePathArg));
        assertEquals(ADDRESS, ota.getStringExtra(OtaLauncher.macAddressArg));
    }
}
