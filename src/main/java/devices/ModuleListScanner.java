package devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.manager.DeviceManager;
import app.manager.UserSlot;
import demo.DemoDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Module source built from a fixed list of interface classes rather than from scanning. Each class
 * is turned into a demo controller once, at construction. Advertisements are ignored.
 */
public final class ModuleListScanner implements DeviceScanListener, DeviceManager {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = Companion.class.getSimpleName();

    private final List modules;
    private boolean running;
    private final ArrayList foundModules;
    private final P0.a_2 modulesSubject;
    private final PollHandler pollHandler;
    private int scanIntervalMs;
    private final P0.a_2 singleModuleSubject;

    public ModuleListScanner(Context context, List list) {
        y1.f_2.e(context, "context");
        this.modules = list;
        this.scanIntervalMs = 60000;
        this.foundModules = new ArrayList();
        P0.a_2 subject = P0.a_2.I();
        y1.f_2.d(subject, "create<List<Module>>()");
        this.modulesSubject = subject;
        P0.a_2 subject2 = P0.a_2.I();
        y1.f_2.d(subject2, "create<Module>()");
        this.singleModuleSubject = subject2;
        this.pollHandler = new PollHandler(this);
        // Runs once. A null list leaves foundModules empty, and classes with no matching type are
        // skipped.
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
            // Every element must be a Class, otherwise the cast throws ClassCastException.
            Class interfaceClass = (Class) obj;
            DemoDevice controller = factory.getControllerFor(interfaceClass);
            if (controller != null) {
                this.foundModules.add(controller);
            }
        }
    }

    private final void startPolling() {
        this.running = true;
        PollHandler pollHandler = this.pollHandler;
        // The first poll is immediate. The handler then repeats it every 1000 ms for as long as
        // running is true.
        pollHandler.sendEmptyMessage(pollHandler.getPollMessage());
    }

    private final void stopPolling() {
        // Only clears the flag. The next queued poll sees this and stops rescheduling without
        // calling refresh.
        this.running = false;
    }

    // -- DeviceScanListener implementation --

    @Override
    public void refresh() {
        // Emits the live foundModules list itself, not a copy.
        this.modulesSubject.d(this.foundModules);
        if (!this.modulesSubject.L()) {
            stopPolling();
        }
    }

    // -- DeviceManager implementation --

    @Override
    public t0.j_2 getFailedModules() {
        return this.singleModuleSubject;
    }

    @Override
    public t0.j_2 getValidModules() {
        t0.j_2 empty = t0.j_2.k();
        y1.f_2.d(empty, "empty<Module>()");
        return empty;
    }

    @Override
    public t0.j_2 startAndGetModules() {
        startPolling();
        return this.modulesSubject;
    }

    @Override
    public void setScanMode(int mode) {
        // unimplemented
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        y1.f_2.e(device, "device");
        y1.f_2.e(scanRecord, "scanRecord");
    }

    @Override
    public void sendBroadcastKey(String moduleAddress, UserSlot userSlot, String pass) {
        y1.f_2.e(moduleAddress, "moduleAddress");
        y1.f_2.e(userSlot, "userSlot");
        y1.f_2.e(pass, "pass");
        throw new o1.i_2("An operation is not implemented: not implemented");
    }

    @Override
    public void reset() {
        // unimplemented
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Holds the scanner through a WeakReference so queued messages do not keep it alive. Once it
     * is collected, polling ends. The no-argument Handler constructor binds to the current
     * thread's Looper.
     */
    public final class PollHandler extends Handler {
        private final WeakReference owner;
        private final int pollMessage;

        public PollHandler(ModuleListScanner deviceManager) {
            super();
            y1.f_2.e(deviceManager, "deviceManager");
            this.owner = new WeakReference(deviceManager);
            this.pollMessage = 1;
        }

        public final int getPollMessage() {
            return this.pollMessage;
        }

        @Override
        public void handleMessage(Message msg) {
            y1.f_2.e(msg, "msg");
            if (msg.what == this.pollMessage) {
                // Dropping pending polls keeps repeated startPolling calls from running parallel
                // loops.
                removeMessages(this.pollMessage);
                ModuleListScanner scanner = (ModuleListScanner) this.owner.get();
                if (scanner != null && scanner.isRunning()) {
                    scanner.refresh();
                    sendEmptyMessageDelayed(this.pollMessage, 1000L);
                    return;
                }
                return;
            }
            super.handleMessage(msg);
        }
    }

    public static final class Companion {
        public Companion(y1.d_2 marker) {
            this();
        }

        private Companion() {
        }
    }
}
