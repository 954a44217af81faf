package ble.shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.module.DeviceModule;
import app.module.DimmerModule;
import io.dradetia.seed.ProxiApplication;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A module that stops answering: every request runs into its timeout, the operation is sent again
 * until its deadline and then fails with "Operation timeout".
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {

    @Test
    public void silentModuleEndsInOperationTimeout() {
        ModuleStandIn.install(RuntimeEnvironment.getApplication());
        ModuleStandIn light = ModuleStandIn.start("C4:7F:51:00:00:31", 17, 2, "Hall light");
        AtomicReference<List<DeviceModule>> listed = new AtomicReference<>(new ArrayList<>());
        ProxiApplication.getInstance().getRepository().observeDeviceList().subscribe(listed::set);
        assertTrue(ModuleStandIn.waitFor(() -> !listed.get().isEmpty(), 15000));
        light.setSilent(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        long start = System.currentTimeMillis();
        ((DimmerModule) listed.get().get(0)).setPower(true).subscribe(() -> { }, failure::set);
        assertTrue(ModuleStandIn.waitFor(() -> failure.get() != null, 25000));
        assertEquals("Operation timeout", failure.get().getMessage());
        assertTrue(System.currentTimeMillis() - start >= 10000);
        assertTrue(light.requests() >= 2);
        assertTrue(!light.isOn(1));
    }
}
