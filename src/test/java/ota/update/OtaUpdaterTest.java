package ota.update;

import android.app.Application;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.device2.AbstractBleDevice;
import app.errors.ProtocolException;
import app.errors.TransferException;
import app.module.DeviceModule;
import io.dradetia.seed.ProxiApplication;
import stubs.ble.ModuleStandIn;
import stubs.firmware.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OtaUpdater's rules: which files it takes (length in bytes 6-7 as 4-byte words, at least 140,000
 * bytes), and the block transfer to a module already in OTA mode, where a lost block is asked for
 * again and sent again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdaterTest {
    private Application app;
    /**
     * Callbacks append here in arrival order: a Throwable on failure, "start" and "finish" as
     * strings, and progress as Integer percents.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Uri file(byte[] content) throws Exception {
        File file = File.createTempFile("firmware", ".bin", app.getFilesDir());
        Files.write(file.toPath(), content);
        return Uri.fromFile(file);
    }

    private OtaUpdater updater(AbstractBleDevice module, Uri uri) {
        OtaUpdater updater = new OtaUpdater(module, app);
        updater.setFwFileUri(uri);
        updater.setOtaListener(new OtaListener() {
            public void onFailure(Throwable throwable) { events.add(throwable); }
            public void onFinish() { events.add("finish"); }
            public void onProgress(int percent) { events.add(percent); }
            public void onStart() { events.add("start"); }
        });
        return updater;
    }

    /**
     * Exactly one event is expected. A file that fails its checks must be refused with no "start"
     * or progress event before the failure.
     */
    private Object failureOf(Uri uri) {
        events.clear();
        updater(null, uri).initialize();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void filesFailingTheChecksAreRefusedByKind() throws Exception {
        assertTrue(failureOf(null) instanceof FileNotFoundException);
        // A file Uri naming a file that does not exist fails as a TransferException. Only a null
        // Uri gives FileNotFoundException.
        assertTrue(failureOf(Uri.fromFile(new File(app.getFilesDir(), "none.bin"))) instanceof TransferException);
        // 139,984 bytes is 16 below the 140,000 minimum.
        assertTrue(failureOf(file(FirmwareServer.image(139_984, 3))) instanceof ProtocolException);
        byte[] wrongLength = FirmwareServer.image(140_000, 3);
        // Changing byte 6 makes the length field disagree with the file's real size.
        wrongLength[6]++;
        assertTrue(failureOf(file(wrongLength)) instanceof ProtocolException);
    }

    @Test
    public void lostBlockIsSentAgainAndTheModuleTakesTheWholeImage() throws Exception {
        ModuleStandIn.install(app);
        ModuleStandIn module = ModuleStandIn.start("C4:7F:51:00:00:51", 17, 9, "Hall light");
        AtomicReference<List<DeviceModule>> listed = new AtomicReference<>(new ArrayList<>());
        ProxiApplication.getInstance().getRepository().observeDeviceList().subscribe(listed::set);
        // The list fills once the app has scanned the module's advert. The wait gives up after 15
        // s.
        assertTrue(ModuleStandIn.waitFor(() -> !listed.get().isEmpty(), 15000));
        // A 140,000-byte image is 8,750 blocks of 16 bytes. Block 5000 is dropped once, and the
        // module asks for it again.
        module.loseBlock(5000);

        byte[] firmware = FirmwareServer.image(140_000, 3);
        updater((AbstractBleDevice) listed.get().get(0), file(firmware)).initialize();
        // The wait ends on either outcome. The next assertion then needs "finish" to be the last
        // event, so any failure fails the test.
        assertTrue(ModuleStandIn.waitFor(() -> events.contains("finish") || events.stream().anyMatch(e -> e instanceof Throwable), 90000));

        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(events.contains(99));
        // A byte-for-byte match shows the resent block landed at its own offset.
        assertArrayEquals(firmware, module.image());
    }

    @Test
    public void aFileThatItsProviderGivesInPartsIsSentWhole() throws Exception {
        ModuleStandIn.install(app);
        ModuleStandIn module = ModuleStandIn.start("C4:7F:51:00:00:52", 17, 9, "Hall light");
        AtomicReference<List<DeviceModule>> listed = new AtomicReference<>(new ArrayList<>());
        ProxiApplication.getInstance().getRepository().observeDeviceList().subscribe(listed::set);
        assertTrue(ModuleStandIn.waitFor(() -> !listed.get().isEmpty(), 15000));

        // a picked file's stream, which gives at most 8 KiB a read
        byte[] firmware = FirmwareServer.image(140_000, 3);
        Uri picked = Uri.parse("content://io.dradetia.seed.test/firmware.bin");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(firmware) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 8192));
            }
        });
        updater((AbstractBleDevice) listed.get().get(0), picked).initialize();
        assertTrue(ModuleStandIn.waitFor(() -> events.contains("finish") || events.stream().anyMatch(e -> e instanceof Throwable), 90000));
        assertEquals("finish", events.get(events.size() - 1));
        assertArrayEquals(firmware, module.image());
    }
}
