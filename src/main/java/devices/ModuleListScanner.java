/*
 * Serves a fixed list of demo controllers, built once from interface classes, through the same
 * DeviceManager interface as the BLE scanner. observeDeviceList starts a Handler poll that runs
 * once a second. Each tick calls refresh, which publishes the list again. The poll ends once
 * refresh finds no subscribers or the scanner has been garbage collected. Scan results are ignored
 * and connect throws.
 */
package devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.module.DeviceModule;
import app.user.UserSlot;
import demo.DemoDevice;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import manager.DeviceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ModuleListScanner implements DeviceScanListener, DeviceManager {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = Companion.class.getSimpleName();

    /**
     * Interface classes to build controllers from; null leaves the list empty.
     */
    private final List modules;
    private boolean running;
    /**
     * Controllers built once in the constructor; refresh publishes this same list instance each
     * time, not a copy.
     */
    private final ArrayList foundModules;
    private final BehaviorSubject modulesSubject;
    private final PollHandler pollHandler;
    private int scanIntervalMs;
    private final BehaviorSubject singleModuleSubject;

    /**
     * The context is only null-checked; because the Handler is created here, this constructor must
     * run on a thread that has a Looper.
     */
    public ModuleListScanner(Context context, List list) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.modules = list;
        this.scanIntervalMs = 60000;
        this.foundModules = new ArrayList();
        BehaviorSubject subject = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(subject, "create<List<Module>>()");
        this.modulesSubject = subject;
        BehaviorSubject subject2 = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(subject2, "create<Module>()");
        this.singleModuleSubject = subject2;
        this.pollHandler = new PollHandler(this);
        loadModules();
    }

    private final void loadModules() {
        List list = this.modules;
        if (list == null) {
            Log.w(TAG, "no modules provided, so modules list will be empty");
            return;
        }
        ModuleFactory factory = new ModuleFactory();
        for (Object obj : list) {
            Class interfaceClass = (Class) obj;
            // Interfaces without a mapped type or demo controller are skipped without any log.
            DemoDevice controller = factory.getControllerFor(interfaceClass);
            if (controller != null) {
                this.foundModules.add(controller);
            }
        }
    }

    private final void startPolling() {
        this.running = true;
        PollHandler pollHandler = this.pollHandler;
        // Posts the first poll at once; a second call while polling is absorbed because
        // handleMessage removes pending poll messages before it reschedules.
        pollHandler.sendEmptyMessage(pollHandler.getPollMessage());
    }

    private final void stopPolling() {
        // Only clears the flag; the next poll tick sees it and stops rescheduling.
        this.running = false;
    }

    // -- DeviceScanListener implementation --

    @Override
    public void refresh() {
        // Emits even when nothing changed, so subscribers receive a value on every poll.
        this.modulesSubject.onNext(this.foundModules);
        if (!this.modulesSubject.hasObservers()) {
            stopPolling();
        }
    }

    // -- DeviceManager implementation --

    @Override
    public Observable<DeviceModule> observeState() {
        return this.singleModuleSubject;
    }

    @Override
    public Observable<DeviceModule> observeModules() {
        // Completes at once without emitting any item.
        Observable<DeviceModule> empty = Observable.empty();
        Intrinsics.checkNotNullExpressionValue(empty, "empty<Module>()");
        return empty;
    }

    @Override
    public Observable<List<DeviceModule>> observeDeviceList() {
        startPolling();
        return this.modulesSubject;
    }

    @Override
    public void setMode(int mode) {
        // unimplemented
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(scanRecord, "scanRecord");
    }

    @Override
    public void connect(String moduleAddress, UserSlot userSlot, String pass) {
        Intrinsics.checkNotNullParameter(moduleAddress, "moduleAddress");
        Intrinsics.checkNotNullParameter(userSlot, "userSlot");
        Intrinsics.checkNotNullParameter(pass, "pass");
        throw new kotlin.NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public void clearCache() {
        // unimplemented
    }

    public final boolean isRunning() {
        return this.running;
    }

    public static final class PollHandler extends Handler {
        /**
         * Held weakly so a pending delayed message does not keep the scanner alive; once the
         * scanner is collected the poll ends.
         */
        private final WeakReference owner;
        private final int pollMessage;

        public PollHandler(ModuleListScanner deviceManager) {
            // The no-argument Handler constructor binds to the calling thread's Looper.
            super();
            Intrinsics.checkNotNullParameter(deviceManager, "deviceManager");
            this.owner = new WeakReference(deviceManager);
            this.pollMessage = 1;
        }

        public final int getPollMessage() {
            return this.pollMessage;
        }

        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            if (msg.what == this.pollMessage) {
                // Drops any queued duplicate so only one poll chain runs; for example, two
                // startPolling calls before the first tick still give one message per second.
                removeMessages(this.pollMessage);
                ModuleListScanner scanner = (ModuleListScanner) this.owner.get();
                if (scanner != null && scanner.isRunning()) {
                    scanner.refresh();
                    // refresh may have just cleared the flag, yet one more message is posted; that
                    // tick sees isRunning false and ends the chain.
                    sendEmptyMessageDelayed(this.pollMessage, 1000L);
                    return;
                }
                return;
            }
            // Other message codes get Handler's default handling.
            super.handleMessage(msg);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
