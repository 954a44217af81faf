package device;

import P0.a_2;

import manager.DeviceManager;

import provider.ManagerSource;

import android.util.Log;

import io.dradetia.seed.ProxiApplication;

import t0.j_2;
import w0.b_2;

/**
 * Relays the device list of the current manager into one subject, which outlives manager switches.
 */
public class DeviceManagerProxy implements ManagerSource {
    private static final String TAG = "e";
    private DeviceManager manager;
    private b_2 subscription;
    private a_2 subject = a_2.I();

    public DeviceManagerProxy() {
        // Starts on the real device manager.
        selectManager(false);
    }

    private void selectManager(boolean demo) {
        if (demo)
            manager = ProxiApplication.getInstance().getDemoManager();
        else
            manager = ProxiApplication.getInstance().getRealDeviceManager();
        subscribe();
    }

    private void subscribe() {
        // A new subscription is made only when none is held or f() is true, so repeated calls do
        // not stack subscriptions.
        if (subscription == null || subscription.f()) {
            Log.d(TAG, "observeDeviceManager: create subscription");
            j_2 obs = manager.observeDeviceList();
            obs = obs.z(O0.a_2.b());
            a_2 subj = subject;
            subscription = obs.u(moduleList -> subj.d(moduleList));
        }
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.h();
            subscription = null;
        }
    }

    @Override
    public void stop() {
        manager.setMode(1);
        unsubscribe();
    }

    @Override
    public j_2 getState() {
        return manager.observeState();
    }

    @Override
    public void refresh() {
        Log.d(TAG, "refreshDevices: clear cached devices");
        subscribe();
        manager.clearCache();
    }

    @Override
    public j_2 reload() {
        subscribe();
        manager.setMode(-1);
        return subject.z(O0.a_2.b());
    }

    @Override
    public j_2 observeDevices() {
        return manager.observeModules();
    }

    @Override
    public void switchManager(boolean demo) {
        Log.d(TAG, "changeManager: " + (demo ? "demoManager" : "realDeviceManager"));
        // The old subscription is dropped first; otherwise subscribe would find it held and never
        // attach to the new manager.
        unsubscribe();
        selectManager(demo);
    }
}
