/*
 * Runs the app's device manager against ModuleStandIn modules and checks the session outcome from
 * the outside. setUp installs ModuleStandIn before fetching the repository, and scan subscribes
 * the manager's device list into the shared `listed` reference. Each test then polls with
 * ModuleStandIn.waitFor until the list, the key store or the module's request count reaches the
 * expected state. Order matters: connect calls that store pairings come before scan.
 */
package ble.session;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.crypto.DeviceKeyStore;
import app.module.DeviceModule;
import app.user.UserSlot;
import io.dradetia.seed.ProxiApplication;
import manager.DeviceManager;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session rules under the device path: reply blocks whose CRC does not match are refused,
 * a key the module refuses removes the stored pairing, and a module whose adverts wait for its
 * broadcast key has it read once.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionErrorPathTest {
    private Application app;
    private DeviceManager manager;
    /**
     * Starts as an empty list, so listed() returns false rather than failing before the first
     * emission arrives.
     */
    private final AtomicReference<List<DeviceModule>> listed = new AtomicReference<>(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before getRepository, so the manager the tests use is fetched with ModuleStandIn
        // already installed.
        ModuleStandIn.install(app);
        manager = ProxiApplication.getInstance().getRepository();
    }

    private void scan() {
        // Each emission replaces the whole list, so listed() sees only the latest result.
        manager.observeDeviceList().subscribe(listed::set);
    }

    private boolean listed(String address) {
        // Matches getName against the address string, so a module counts as listed when its
        // reported name equals its address.
        for (DeviceModule module : listed.get()) if (module.getName().equals(address)) return true;
        return false;
    }

    @Test
    public void replyWithWrongCrcIsRefusedAndTheReadRepeated() {
        ModuleStandIn light = ModuleStandIn.start("C4:7F:51:00:00:21", 17, 2, "Hall light");
        light.setUser(UserSlot.ADMIN.getId(), 3, "secret");
        scan();
        assertTrue(ModuleStandIn.waitFor(() -> listed(light.address()), 15000));
        AtomicReference<Boolean> hasPassword = new AtomicReference<>();
        // Only the next reply is spoiled, so the first read is refused and the repeated read
        // succeeds.
        light.garbleNextReply();
        // get(0) relies on this light being the only listed module; the empty error handler leaves
        // a failure to show up as a waitFor timeout.
        listed.get().get(0).hasPasswordSet(UserSlot.ADMIN).subscribe(hasPassword::set, error -> { });
        assertTrue(ModuleStandIn.waitFor(() -> hasPassword.get() != null, 15000));
        assertTrue(hasPassword.get());
        // Two requests: the refused read and its one repeat.
        assertEquals(2, light.requests());
    }

    @Test
    public void refusedKeyRemovesThePairingAndTheRightOneListsTheModule() {
        ModuleStandIn wrong = ModuleStandIn.start("C4:7F:51:00:00:22", 17, 3, "Locked light");
        wrong.setUser(UserSlot.ADMIN.getId(), 3, "secret");
        ModuleStandIn right = ModuleStandIn.start("C4:7F:51:00:00:23", 17, 3, "Own light");
        right.setUser(UserSlot.ADMIN.getId(), 3, "secret");
        manager.connect(wrong.address(), UserSlot.ADMIN, "guess");
        manager.connect(right.address(), UserSlot.ADMIN, "secret");
        DeviceKeyStore keys = new DeviceKeyStore(app);
        // The refused key's pairing is stored at this point, before any session has tried it.
        assertNotNull(keys.loadDevice(wrong.address()));
        scan();
        // Both conditions must hold together within 20 s: the wrong pairing is removed and the
        // correct module is listed.
        assertTrue(ModuleStandIn.waitFor(() -> keys.loadDevice(wrong.address()) == null && listed(right.address()), 20000));
        assertTrue(!listed(wrong.address()));
    }

    @Test
    public void aModuleWaitingForItsBroadcastKeyGetsOneReadWhileItAdvertises() {
        ModuleStandIn light = ModuleStandIn.start("C4:7F:51:00:00:24", 17, 3, "Own light");
        light.setUser(UserSlot.ADMIN.getId(), 3, "secret");
        manager.connect(light.address(), UserSlot.ADMIN, "secret");
        scan();
        // three adverts in a row, as from a module that advertises every 100 ms
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The adverts below reach the app only through registered scan callbacks, so wait until at
        // least one exists.
        assertTrue(ModuleStandIn.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000));
        for (int i = 0; i < 3; i++) {
            // Iterates over a copy, so a callback that registers or removes itself during delivery
            // cannot disturb the loop.
            for (BluetoothAdapter.LeScanCallback scanner : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scanner.onLeScan(adapter.getRemoteDevice(light.address()), -60, light.advert());
            }
        }
        assertTrue(ModuleStandIn.waitFor(() -> listed(light.address()), 20000));
        // A condition that is never true makes waitFor a plain 3 s pause, leaving time for any
        // extra reads before they are counted.
        ModuleStandIn.waitFor(() -> false, 3000);
        // Three adverts in a row still produce a single read.
        assertEquals(1, light.requests());
    }
}
