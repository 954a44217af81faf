/*
 * Turns a manager's device-list stream into a stream of updates for one named device. Each emitted
 * list is flattened, filtered by name against deviceId, and every match is pushed into a
 * BehaviorSubject. The constructor picks the remote store when demo is true, otherwise the
 * repository, and subscribes immediately. stop() disposes the subscription; reload() subscribes
 * again if needed and returns the subject, which replays the last match.
 */
package device;

import io.reactivex.subjects.BehaviorSubject;

import manager.DeviceManager;

import provider.DeviceFeed;

import app.module.DeviceModule;

import android.util.Log;

import io.dradetia.seed.ProxiApplication;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DeviceSubscriber implements DeviceFeed {
    private static final String TAG = "n";

    /**
     * Kept across stop() and reload(), so earlier consumers stay attached when the subscription is
     * recreated.
     */
    private BehaviorSubject<DeviceModule> subject = BehaviorSubject.create();
    private String deviceId;
    private DeviceManager source;
    private Disposable subscription;

    public DeviceSubscriber(String deviceName) {
        deviceId = deviceName;
        selectManager(false);
    }

    public DeviceSubscriber(String deviceName, boolean demo) {
        deviceId = deviceName;
        selectManager(demo);
    }

    /**
     * Identity adapter that gives flatMapIterable the Iterable type it needs.
     */
    private static Iterable<DeviceModule> asIterable(List<DeviceModule> list) {
        return list;
    }

    // Keeps only the modules of this device.
    private boolean matchesDevice(DeviceModule module) {
        // If deviceId is null, equals() returns false, so no module passes.
        return module.getName().equals(deviceId);
    }

    private void pushDevice(DeviceModule device) {
        subject.onNext(device);
    }

    private void selectManager(boolean demo) {
        if (demo)
            source = ProxiApplication.getInstance().getRemoteStore();
        else
            source = ProxiApplication.getInstance().getRepository();
        subscribe();
    }

    private void subscribe() {
        // Subscribes once; only unsubscribe() resets the field to null, which lets a later
        // reload() subscribe again.
        if (subscription == null) {
            Log.d(TAG, "observeDeviceManager: create subscription");
            subscription = source.observeDeviceList()
                    .subscribeOn(Schedulers.io())
                    .flatMapIterable(modules -> asIterable((List<DeviceModule>) modules))
                    .filter(module -> matchesDevice((DeviceModule) module))
                    .subscribe(module -> pushDevice((DeviceModule) module));
        }
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void stop() {
        unsubscribe();
    }

    @Override
    public Observable<DeviceModule> reload() {
        subscribe();
        return subject.subscribeOn(Schedulers.io());
    }
}
