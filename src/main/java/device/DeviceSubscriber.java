package device;

import P0.a_2;

import manager.DeviceManager;

import provider.DeviceFeed;
import provider.DeviceListener;

import app.module.DeviceModule;

import android.util.Log;

import io.dradetia.seed.ProxiApplication;

import java.util.List;

import t0.j_2;
import w0.b_2;

/**
 * Forwards the modules whose name equals the given device name into a subject that lives as long
 * as this object.
 */
public class DeviceSubscriber implements DeviceFeed, DeviceListener {
    private static final String TAG = "n";

    private a_2 subject = a_2.I();
    private String deviceId;
    private DeviceManager source;
    private b_2 subscription;

    public DeviceSubscriber(String deviceName) {
        deviceId = deviceName;
        // The one-argument constructor always uses the real device manager.
        selectManager(false);
    }

    public DeviceSubscriber(String deviceName, boolean demo) {
        deviceId = deviceName;
        selectManager(demo);
    }

    private static Iterable<DeviceModule> asIterable(List<DeviceModule> list) {
        return list;
    }

    // Keeps only the modules of this device.
    private boolean matchesDevice(DeviceModule module) {
        // deviceId holds the device name, and a null module name throws NullPointerException here.
        return module.getName().equals(deviceId);
    }

    private void pushDevice(DeviceModule device) {
        subject.d(device);
    }

    private void selectManager(boolean demo) {
        if (demo)
            source = ProxiApplication.getInstance().getDemoManager();
        else
            source = ProxiApplication.getInstance().getRealDeviceManager();
        subscribe();
    }

    private void subscribe() {
        // Only a null field triggers a new subscription, so unsubscribe must clear it for a later
        // reload to work.
        if (subscription == null) {
            Log.d(TAG, "observeDeviceManager: create subscription");
            subscription = source.observeDeviceList()
                    .z(O0.a_2.b())
                    .o(modules -> asIterable((List<DeviceModule>) modules))
                    .n(module -> matchesDevice((DeviceModule) module))
                    .u(module -> pushDevice((DeviceModule) module));
        }
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.h();
            // Clearing the field lets a later reload subscribe again.
            subscription = null;
        }
    }

    @Override
    public void stop() {
        unsubscribe();
    }

    @Override
    public j_2 reload() {
        subscribe();
        // The same subject is returned on every call, so earlier observers keep receiving after a
        // stop and reload.
        return subject.z(O0.a_2.b());
    }
}
