/*
 * Covers three failure cases of the Bluetooth link using the app's repository and ModuleStandIn.
 * listedLight installs ModuleStandIn, starts one light and subscribes the device list into
 * `listed`, returning once the light appears. The first two tests drive DimmerModule.setPower
 * through that list and watch the light's channel state. The third builds BluetoothLeService
 * directly and follows the BluetoothGatt objects Robolectric records for the device.
 */
package ble.shell;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.device2.AbstractBleDevice;
import app.module.DeviceModule;
import app.module.DimmerModule;
import io.dradetia.seed.ProxiApplication;
import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A module that stops answering: every request runs into its timeout, the operation is sent again
 * until its deadline and then fails with "Operation timeout". A request sent while the service is
 * lost does not hold up the next ones. The service closes its link when the adapter changes state
 * and when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<List<DeviceModule>> listed = new AtomicReference<>(new ArrayList<>());

    private ModuleStandIn listedLight(String address) {
        // Must precede start and the repository lookup below.
        ModuleStandIn.install(app);
        ModuleStandIn light = ModuleStandIn.start(address, 17, 2, "Hall light");
        ProxiApplication.getInstance().getRepository().observeDeviceList().subscribe(listed::set);
        // Waits up to 15 s for the first non-empty list.
        assertTrue(ModuleStandIn.waitFor(() -> !listed.get().isEmpty(), 15000));
        return light;
    }

    @Test
    public void silentModuleEndsInOperationTimeout() {
        ModuleStandIn light = listedLight("C4:7F:51:00:00:31");
        // From here the light stops answering.
        light.setSilent(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        long start = System.currentTimeMillis();
        ((DimmerModule) listed.get().get(0)).setPower(true).subscribe(() -> { }, failure::set);
        assertTrue(ModuleStandIn.waitFor(() -> failure.get() != null, 25000));
        assertEquals("Operation timeout", failure.get().getMessage());
        // The failure must come no sooner than 10 s after the command was issued.
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // At least two requests show the operation was sent again before it failed.
        assertTrue(light.requests() >= 2);
        // Channel 1 stays off since no request was answered.
        assertTrue(!light.isOn(1));
    }

    @Test
    public void aRequestSentWhileTheServiceIsLostDoesNotHoldUpTheNextOnes() {
        ModuleStandIn light = listedLight("C4:7F:51:00:00:34");
        // Keeps the service's binder so the same one can be handed back on reconnecting.
        IBinder binder = ((AbstractBleDevice) listed.get().get(0)).getSeedLib().getBluetoothService().onBind(null);
        // get(0) relies on the service connection being the only bound one.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        ComponentName service = new ComponentName(app, BluetoothLeService.class);
        // the service's process ends, as the system reports it, while a command is being sent
        connection.onServiceDisconnected(service);
        ((DimmerModule) listed.get().get(0)).setPower(true).subscribe(() -> { }, error -> { });
        // A false condition makes waitFor a plain one-second pause with the service still lost.
        ModuleStandIn.waitFor(() -> false, 1000);
        connection.onServiceConnected(service, binder);
        // The light must be on within 4 s of the service coming back.
        assertTrue(ModuleStandIn.waitFor(() -> light.isOn(1), 4000));
    }

    @Test
    public void theServiceClosesItsLinkWhenTheAdapterChangesStateAndWhenItEnds() {
        ModuleStandIn.install(app);
        ModuleStandIn light = ModuleStandIn.start("C4:7F:51:00:00:35", 17, 2, "Hall light");
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(light.address());
        // Created but not bound, so the test calls connect on the service object itself.
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
        service.get().connect(light.address(), 0);
        // One BluetoothGatt per connect; the count is how the test tells the links apart.
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(device).getBluetoothGatts().size() == 1, 5000));
        // The broadcast carries STATE_ON, so a change of state is enough to close the link, not
        // only the adapter turning off.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed(), 2000));

        service.get().connect(light.address(), 0);
        // A second connect opens a second link after the first was closed.
        assertTrue(ModuleStandIn.waitFor(() -> shadowOf(device).getBluetoothGatts().size() == 2, 5000));
        service.destroy();
        // Checked without waiting: the link is closed by the time destroy returns.
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(1)).isClosed());
    }
}
