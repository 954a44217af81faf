/*
 * Forwards device calls to one of two application managers: the remote store when demo is true,
 * otherwise the repository. It relays that manager's device-list stream into a long-lived
 * BehaviorSubject that reload() hands out. The constructor starts on the non-demo manager and
 * subscribes at once. switchManager() disposes the old subscription before choosing the new
 * manager, so one upstream feeds the subject at a time.
 */
package device;

import io.reactivex.subjects.BehaviorSubject;

import manager.DeviceManager;

import provider.ManagerSource;

import android.util.Log;

import io.dradetia.seed.ProxiApplication;

import app.module.DeviceModule;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DeviceManagerProxy implements ManagerSource {
    private static final String TAG = "e";
    private DeviceManager manager;
    private Disposable subscription;
    /**
     * Never replaced, so subscribers obtained from reload() keep receiving lists after
     * switchManager().
     */
    private BehaviorSubject<List<DeviceModule>> subject = BehaviorSubject.create();

    public DeviceManagerProxy() {
        selectManager(false);
    }

    private void selectManager(boolean demo) {
        if (demo)
            manager = ProxiApplication.getInstance().getRemoteStore();
        else
            manager = ProxiApplication.getInstance().getRepository();
        subscribe();
    }

    private void subscribe() {
        // A new subscription is made only when none is held or isDisposed() is true, so repeated calls do
        // not stack subscriptions.
        if (subscription == null || subscription.isDisposed()) {
            Log.d(TAG, "observeDeviceManager: create subscription");
            Observable<List<DeviceModule>> obs = manager.observeDeviceList();
            obs = obs.subscribeOn(Schedulers.io());
            BehaviorSubject<List<DeviceModule>> subj = subject;
            // Each list the manager emits is pushed into the subject on an io thread.
            subscription = obs.subscribe(moduleList -> subj.onNext(moduleList));
        }
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.dispose();
            // Clearing the field lets a later subscribe() create a fresh subscription.
            subscription = null;
        }
    }

    @Override
    public void stop() {
        manager.setMode(1);
        unsubscribe();
    }

    @Override
    public Observable<DeviceModule> getState() {
        return manager.observeState();
    }

    @Override
    public void refresh() {
        Log.d(TAG, "refreshDevices: clear cached devices");
        // Re-subscribes in case stop() dropped the subscription, then asks the manager to clear
        // its cached devices.
        subscribe();
        manager.clearCache();
    }

    @Override
    public Observable<List<DeviceModule>> reload() {
        subscribe();
        manager.setMode(-1);
        // Being a BehaviorSubject, it replays the most recent list to each new subscriber.
        return subject.subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<DeviceModule> observeDevices() {
        return manager.observeModules();
    }

    @Override
    public void switchManager(boolean demo) {
        Log.d(TAG, "changeManager: " + (demo ? "demoManager" : "realDeviceManager"));
        // This must come before selectManager(); otherwise subscribe() would still see a live
        // subscription and never attach to the new manager.
        unsubscribe();
        selectManager(demo);
    }
}
