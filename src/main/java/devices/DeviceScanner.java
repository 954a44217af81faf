/*
 * Keeps a live list of BLE modules built from scan advertisements and exposes it through RxJava
 * subjects. onDeviceFound decodes each advertisement with the key store, then creates or updates a
 * module through ModuleFactory and moves it into or out of the shared module list. refresh drops
 * stale entries, publishes a snapshot and stops scanning once the list has no subscribers. An
 * invalid advertisement can start a security state read; onKeyRefreshResult or onKeyRefreshFailed
 * then lists the module, queues it again or reports a failure. Scanning is switched on by
 * observeDeviceList.
 */
package devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.crypto.PassphraseCipher;
import app.device2.AbstractBleDevice;
import app.module.DeviceModule;
import app.payload.Logger;
import app.sensor.AdvertisementData;
import app.user.UserSlot;
import ble.command.CommandWriter;
import ble.shell.BleConnectionManager;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import manager.DeviceManager;
import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns BLE advertisements into modules and publishes the module list. Every read or write of
 * modules happens while holding that list's own lock. Addresses whose advertisement could not be
 * validated are queued in wrongKeyAddresses for a security state read; keyReadAddresses holds those
 * whose read is running, so their adverts start no other one meanwhile.
 */
public final class DeviceScanner implements DeviceScanListener, DeviceManager {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = DeviceScanner.class.getSimpleName();

    /**
     * Key refresh callbacks, each a Function2 called with the module address and a status: 0 on
     * success, -1 when the read errors, otherwise the status the read returned.
     */
    private final ArrayList keyRefreshListeners;
    /**
     * Emits modules whose key read failed or returned a status other than 0 or 133; observeState
     * exposes it.
     */
    private final PublishSubject<DeviceModule> failedModulesSubject;
    private final DeviceKeyStore keyManager;
    private final ModuleFactory moduleFactory;
    /**
     * Matched to scan results by comparing each entry's getName() with the device address.
     */
    private final ArrayList modules;
    /**
     * Keeps the latest snapshot, so a new subscriber receives the current list at once; each
     * emission is a fresh copy.
     */
    private final BehaviorSubject<List<DeviceModule>> modulesSubject;
    private final ArrayList wrongKeyAddresses;
    private final ArrayList keyReadAddresses;
    private final Context context;
    private final BleConnectionManager scanner;
    /**
     * Emits an already listed module each time a later advertisement from it is still valid; a
     * module's first valid advertisement lists it instead of emitting here.
     */
    private final PublishSubject<DeviceModule> validModulesSubject;
    private boolean scanning;
    private long lastUpdateMillis;
    /**
     * Age limit in milliseconds that removeOldModules compares with each module's getTimestamp().
     */
    private int moduleTimeoutMs;

    /**
     * Builds its own key store and connection manager from the context; scanning stays off until
     * observeDeviceList is called.
     */
    public DeviceScanner(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.moduleTimeoutMs = 60000;
        this.keyRefreshListeners = new ArrayList();
        BehaviorSubject<List<DeviceModule>> modulesSubject = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(modulesSubject, "create<List<Module>>()");
        this.modulesSubject = modulesSubject;
        PublishSubject<DeviceModule> validModulesSubject = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(validModulesSubject, "create<Module>()");
        this.validModulesSubject = validModulesSubject;
        PublishSubject<DeviceModule> failedModulesSubject = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(failedModulesSubject, "create<Module>()");
        this.failedModulesSubject = failedModulesSubject;
        this.moduleFactory = new ModuleFactory();
        this.modules = new ArrayList();
        this.wrongKeyAddresses = new ArrayList();
        this.keyReadAddresses = new ArrayList();
        this.keyManager = new DeviceKeyStore(context);
        this.scanner = new BleConnectionManager(context);
        getScanner().initialize(false);
    }

    /**
     * Linear search that returns null when no listed module's name equals the address, which sends
     * onDeviceFound down its new-module path; the cast holds because addValidModule only stores
     * AbstractBleDevice instances.
     */
    private final AbstractBleDevice findModuleByAddress(String deviceAddress) {
        synchronized (modules) {
            for (Object o : modules) {
                DeviceModule module = (DeviceModule) o;
                if (Intrinsics.areEqual(module.getName(), deviceAddress)) {
                    return (AbstractBleDevice) module;
                }
            }
            Unit unit = Unit.INSTANCE;
            return null;
        }
    }

    /**
     * Calls every listener while holding the listener list's lock, so a listener that blocks
     * delays the others and any concurrent change to the list.
     */
    private final void notifyKeyRefreshListeners(String moduleAddress, int status) {
        synchronized (keyRefreshListeners) {
            Iterator itr = keyRefreshListeners.iterator();
            Intrinsics.checkNotNullExpressionValue(itr, "broadcastKeyRefreshListeners.iterator()");
            while (itr.hasNext()) {
                ((Function2) itr.next()).invoke(moduleAddress, status);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Error path of readSecurityState: it frees the address for a later read but does not put it
     * back in wrongKeyAddresses, then publishes the module as failed and reports -1.
     */
    private static final void onKeyRefreshFailed(DeviceScanner deviceScanner, AbstractBleDevice abstractBleDevice, Throwable th) {
        Intrinsics.checkNotNullParameter(deviceScanner, "this$0");
        deviceScanner.keyReadAddresses.remove(abstractBleDevice.getName());
        deviceScanner.failedModulesSubject.onNext(abstractBleDevice);
        deviceScanner.notifyKeyRefreshListeners(abstractBleDevice.getName(), -1);
    }

    /**
     * The value from getStatus is treated as a status code. 0 means success. 133 puts the address
     * back in the queue, so the next advertisement from that device starts another read. Any other
     * value is published as a failure and forwarded to listeners.
     */
    private static final void onKeyRefreshResult(DeviceScanner deviceScanner, AbstractBleDevice abstractBleDevice, CommandWriter commandWriter) {
        Intrinsics.checkNotNullParameter(deviceScanner, "this$0");
        // Removing the address first lets a later advertisement start a new read, whichever branch
        // follows.
        deviceScanner.keyReadAddresses.remove(abstractBleDevice.getName());
        if (commandWriter.getStatus() == 0) {
            deviceScanner.notifyKeyRefreshListeners(abstractBleDevice.getName(), 0);
            // addValidModule still checks the type and the advertisement, so a success status
            // alone does not list the module.
            deviceScanner.addValidModule(abstractBleDevice);
        } else if (commandWriter.getStatus() == 133) {
            deviceScanner.wrongKeyAddresses.add(abstractBleDevice.getName());
        } else {
            deviceScanner.failedModulesSubject.onNext(abstractBleDevice);
            deviceScanner.notifyKeyRefreshListeners(abstractBleDevice.getName(), commandWriter.getStatus());
        }
    }

    /**
     * Modules of UNKNOWN type or with an invalid advertisement are ignored; a module already
     * present by equals is not added twice and causes no emission.
     */
    private final void addValidModule(AbstractBleDevice abstractBleDevice) {
        if (abstractBleDevice.getConnectionState() == ModuleType.UNKNOWN || !abstractBleDevice.isAdvertisementValid()) {
            return;
        }
        synchronized (modules) {
            if (!modules.contains(abstractBleDevice)) {
                modules.add(abstractBleDevice);
                // Publishes a copy, so subscribers hold a snapshot that later adds and removes
                // leave unchanged.
                modulesSubject.onNext(new ArrayList(modules));
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    private final void removeModule(AbstractBleDevice abstractBleDevice) {
        synchronized (modules) {
            // Emits only when something was actually removed, so removing an absent module
            // produces no emission.
            if (modules.contains(abstractBleDevice)) {
                modules.remove(abstractBleDevice);
                modulesSubject.onNext(new ArrayList(modules));
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * With the 60000 ms default, at time 200000 a module stamped 130000 is dropped because 140000
     * > 130000, while one stamped 150000 stays. Nothing is published here; refresh emits
     * afterwards.
     */
    private final void removeOldModules() {
        ArrayList arrayList;
        synchronized (modules) {
            long currentTimeMillis = System.currentTimeMillis();
            // Collects first and removes in a second pass, since removing inside the for-each
            // would throw ConcurrentModificationException.
            arrayList = new ArrayList();
            for (Object o : (ArrayList) modules) {
                DeviceModule module = (DeviceModule) o;
                if (currentTimeMillis - getModuleTimeoutMs() > module.getTimestamp()) {
                    arrayList.add(o);
                }
            }
            for (Object o : arrayList) {
                DeviceModule module = (DeviceModule) o;
                modules.remove(module);
                Log.v(TAG, "removeOldModules: module removed: " + module.getName());
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    private final void startScanningForDevices() {
        Log.d(TAG, "startScanningForDevices: ");
        this.scanning = true;
        // Passes this object as the scan listener, so scan results arrive in onDeviceFound.
        getScanner().enableScanMode(this);
    }

    private final void stopScanningForDevices() {
        Log.d(TAG, "stopScanningForDevices: ");
        this.scanning = false;
        getScanner().disableScanMode();
    }

    // -- DeviceScanListener implementation --

    @Override
    public void refresh() {
        // Pruning before publishing keeps expired modules out of the snapshot.
        removeOldModules();
        this.modulesSubject.onNext(new ArrayList(this.modules));
        this.lastUpdateMillis = System.currentTimeMillis();
        // Scanning stops once the list has no subscribers; a later observeDeviceList call starts
        // it again.
        if (!this.modulesSubject.hasObservers()) {
            stopScanningForDevices();
        }
    }

    // -- DeviceManager implementation --

    @Override
    public Observable<DeviceModule> observeState() {
        // Carries only modules whose key read failed or returned a rejected status.
        return this.failedModulesSubject;
    }

    @Override
    public Observable<DeviceModule> observeModules() {
        return this.validModulesSubject;
    }

    @Override
    public Observable<List<DeviceModule>> observeDeviceList() {
        // Each call starts scanning again, even if it is already running; a new subscriber gets
        // the latest snapshot at once if one was published.
        startScanningForDevices();
        return this.modulesSubject;
    }

    @Override
    public void setMode(int mode) {
        // The mode value goes straight to the connection manager as its scan interval setting.
        getScanner().setScanInterval(mode);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothDevice bleDevice = device;
        byte[] advData = scanRecord;
        Intrinsics.checkNotNullParameter(bleDevice, "device");
        Intrinsics.checkNotNullParameter(advData, "scanRecord");

        String moduleAddress = bleDevice.getAddress();
        AdvertisementData advertisement;
        try {
            DeviceKeyStore deviceKeyStore = keyManager;
            Intrinsics.checkNotNullExpressionValue(moduleAddress, "deviceAddress");

            Context context = this.context;
            // AdvertisementData decodes the raw record with the key store; any exception drops
            // this advertisement, so no module is created or updated.
            advertisement = new AdvertisementData(advData, deviceKeyStore, moduleAddress, context);

        } catch (Exception exception) {
            Log.e(TAG, "onDeviceFound: parse advertise data error: " + exception.getLocalizedMessage());

            Logger logger = Logger.INSTANCE;
            String TAG = DeviceScanner.TAG;
            Intrinsics.checkNotNullExpressionValue(TAG, "TAG");

            logger.error(TAG, "onDeviceFound: " + exception);

            return;
        }

        AbstractBleDevice module = findModuleByAddress(moduleAddress);
        if (module == null) {
            // new module discovered
            Log.d(TAG, "onDeviceFound: --NEW-- module name=" + bleDevice.getName() + ", mac=" + moduleAddress);

            // The factory returns null for unsupported advertisements, hence the null checks that
            // follow.
            module = moduleFactory.createModule(bleDevice, rssi, advertisement);
            // An invalid advertisement is queued here only when keyManager.needsDailyCheck returns
            // true for the module.
            if (module != null && !module.isAdvertisementValid() && keyManager.needsDailyCheck(module)) {
                // queue a security state read for this module
                Log.w(TAG, "onDeviceFound: wrong broadcast key for: " + module.getLabel());
                wrongKeyAddresses.add(module.getName());
            }
            // A new module's first valid advertisement only adds it to the list;
            // validModulesSubject is fed from the update branch.
            if (module != null && module.isAdvertisementValid()) {
                // set scanner in module
                module.setSeedLib(getScanner());
                module.setContext(context);

                // add to the discovered modules list
                addValidModule(module);
            }
            if (module != null) {
                // class 0x21 / 0x25 modules without a valid key get their security state read
                if ((module.getClassId() == 33 || module.getClassId() == 37) && !module.isAdvertisementValid() && !wrongKeyAddresses.contains(module.getName())) {
                    Logger logger = Logger.INSTANCE;
                    String TAG = DeviceScanner.TAG;
                    Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
                    logger.warn(TAG, "onDeviceFound: foundedModule.getClassId() 0x25 !hasValidBroadcastKey");
                    wrongKeyAddresses.add(module.getName());
                }
            }
        } else {
            // module already discovered, update it
            Logger logger = Logger.INSTANCE;
            String TAG = DeviceScanner.TAG;
            Intrinsics.checkNotNullExpressionValue(TAG, "TAG");

            logger.verbose(TAG, "onDeviceFound: --UPDATE-- module name=" + bleDevice.getName() + ", mac=" + moduleAddress);

            // A new advertisement can change validity in either direction, so the result decides
            // whether the module is emitted again or removed.
            module.setAdvertisementDetails(advertisement, rssi);
            boolean nowValid = module.isAdvertisementValid();
            if (nowValid) {
                this.validModulesSubject.onNext(module);
            } else {
                // After removal, the next advertisement from this address takes the new-module
                // path, where the factory builds a fresh module.
                removeModule(module);
            }
        }

        // New and updated modules both reach this check; an address in keyReadAddresses is skipped
        // until its read finishes.
        if (module != null && !module.isAdvertisementValid() && wrongKeyAddresses.contains(module.getName())
                && !keyReadAddresses.contains(module.getName())) {
            // the advertisement is invalid, so refresh the broadcast key
            Log.d(TAG, "onDeviceFound: refresh broadcast key for: " + module.getLabel());

            // The address is dequeued before the read starts, so each queued entry triggers at
            // most one read, and none starts while one runs. A 133 result queues it again.
            this.wrongKeyAddresses.remove(module.getName());
            this.keyReadAddresses.add(module.getName());

            // set scanner in module
            module.setSeedLib(getScanner());
            module.setContext(context);

            // A separate final variable is needed because module is reassigned above and lambdas
            // capture only effectively final locals.
            AbstractBleDevice finalModule = module;
            // The result handler runs for each emitted result and the error handler on failure;
            // both remove the address from keyReadAddresses.
            module.readSecurityState(keyManager).subscribe(
                    (result) -> onKeyRefreshResult(this, finalModule, (CommandWriter) result),
                    (throwable) -> onKeyRefreshFailed(this, finalModule, (Throwable) throwable)
            );
        }
    }

    @Override
    public void connect(String moduleAddress, UserSlot userSlot, String pass) {
        Intrinsics.checkNotNullParameter(moduleAddress, "moduleAddress");
        Intrinsics.checkNotNullParameter(userSlot, "userSlot");
        Intrinsics.checkNotNullParameter(pass, "pass");

        // Only derives credentials from the address, the user slot id and the pass and stores
        // them; no BLE connection is opened here.
        PairedDevice pairedDevice = PassphraseCipher.INSTANCE.createCredentials(moduleAddress, userSlot.getId(), pass);
        keyManager.saveDevice(pairedDevice);
    }

    @Override
    public void clearCache() {
        // Turns the service's scanner back on when a service exists, then empties the list without
        // emitting; the next refresh publishes the cleared list.
        BluetoothLeService service = getScanner().getBluetoothService();
        if (service != null) {
            service.enableScanner(true);
        }

        synchronized (modules) {
            modules.clear();
            Unit unit = Unit.INSTANCE;
        }
    }

    public BleConnectionManager getScanner() {
        return this.scanner;
    }

    public int getModuleTimeoutMs() {
        return this.moduleTimeoutMs;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
