/*
 * Runs a bound Android service that owns one BLE GATT link and a background scanner. Callers get
 * the instance through LocalBinder. They then request connect, service discovery, notification
 * setup, characteristic writes, disconnect and close. Each request is posted to the main-thread
 * Handler, most with a short delay, and works on the single shared gatt field. LeScanHandler runs
 * on its own HandlerThread; it is stopped when a connect is queued and restarted after a close if
 * scanning was enabled. A broadcast receiver follows adapter power changes and ACL events, and
 * each connectGatt call schedules a 2500 ms DelayedCallback whose callback here is onFire.
 */
package pl.com.fenvovex.proxilib.api.service;

import app.payload.DelayedCallback;
import app.payload.Logger;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.ble.GattCallbackBroadcaster;
import app.ble.LeScanHandler;

import lifecycle.LifecycleHelper;

import java.util.Objects;
import java.util.UUID;

import devices.DeviceScanListener;

/**
 * Implements DelayedCallback.Callback so the connect timeout created in onCreate reports back
 * through onFire.
 */
public final class BluetoothLeService extends Service implements DelayedCallback.Callback {
    /**
     * Companion's constructor is private, so this field is the only instance.
     */
    public static final Companion companion = new Companion();
    /**
     * Milliseconds given to the timeout that doConnect arms right after connectGatt.
     */
    private static final int CONNECT_TIMEOUT_MS = 2500;
    private static final String LOG_TAG = BluetoothLeService.class.getSimpleName();
    /**
     * These strings are only exposed through Companion; the GATT methods here take UUID objects
     * chosen by the caller.
     */
    private static final String GATT_SERVICE_UUID = "0000FEE6-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_UUID_0001 = "5EED0001-DAE8-40A2-9069-E94F174E79B4";
    private static final String CHARACTERISTIC_UUID_FFC0 = "5EEDFFC0-DAE8-40A2-9069-E94F174E79B4";
    private static final String CHARACTERISTIC_UUID_FFC1 = "5EEDFFC1-DAE8-40A2-9069-E94F174E79B4";
    private static final String CHARACTERISTIC_UUID_FFC2 = "5EEDFFC2-DAE8-40A2-9069-E94F174E79B4";
    private final LocalBinder binder = new LocalBinder();
    /**
     * Main-looper handler created in onCreate; GATT calls and the delayed close, disconnect and
     * discovery all run through it, one at a time on the main thread.
     */
    private Handler mainHandler;
    /**
     * Set as soon as connectGatt returns and cleared only by closeGatt or onDestroy, so it marks a
     * requested link, not a confirmed connection.
     */
    private BluetoothGatt gatt;
    // Incremented on every scan request so that only the latest timeout takes effect
    private int scanToken;
    /**
     * True only after enableScanner(true) with permissions; the automatic start in onCreate leaves
     * it false, so closeGatt restarts scanning only when a caller asked for it.
     */
    private boolean scanEnabled;
    /**
     * Address and time of the last ACL broadcast, written by stateReceiver and read by the
     * fast-repeat guard in doConnect.
     */
    private String deviceAddress;
    private long lastEventTime;
    /**
     * Set only on the guarded path of doConnect, when delay is below 1.
     */
    private String connectAddress;
    private long connectTime;
    /**
     * Connect timeout; scheduled in doConnect, cancelled by cancelTimeout and onDestroy.
     */
    private DelayedCallback timeoutHandler;
    private HandlerThread scannerThread;
    private LeScanHandler scanHandler;
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper(this);
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing state extra defaults to 10, which takes the stop branch in
            // onAdapterStateChanged.
            if (Objects.equals(action, "android.bluetooth.adapter.action.STATE_CHANGED")) {
                BluetoothLeService.this.onAdapterStateChanged(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10));
            } else {
                BluetoothDevice device;
                if (action != null) {
                    // Switches on the action's hash and confirms with equals, so a colliding
                    // unrelated action only falls through to the shared code below; each case just
                    // logs.
                    switch (action.hashCode()) {
                        case -1492944353:
                            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
                                Log.v(BluetoothLeService.LOG_TAG, "ACTION_ACL_DISCONNECT_REQUESTED");
                            }
                            break;
                        case -301431627:
                            if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                                Log.v(BluetoothLeService.LOG_TAG, "ACTION_ACL_CONNECTED");
                            }
                            break;
                        case 1821585647:
                            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                                Log.v(BluetoothLeService.LOG_TAG, "ACTION_ACL_DISCONNECTED");
                            }
                    }
                }

                // Runs for every action other than the adapter state change; a missing device
                // extra stores a null address, which turns off the guard in doConnect.
                device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                BluetoothLeService.this.deviceAddress = device != null ? device.getAddress() : null;
                BluetoothLeService.this.lastEventTime = System.currentTimeMillis();
                Log.v(BluetoothLeService.LOG_TAG, "action with device:" + (device != null ? device.getAddress() : null));
            }

        }
    };

    /**
     * Runs on the thread that called startScan. A token older than scanToken means a newer
     * startScan has begun, so this timeout does nothing. Example: startScan(5000) takes token 1, a
     * second call 1 s later takes token 2, and the first timeout sees 1 != 2 and leaves fast mode
     * on.
     */
    private static final void onScanTimeout(int token, BluetoothLeService this$0) {
        if (token == this$0.scanToken) {
            LeScanHandler handler = this$0.scanHandler;
            handler.setFastScan(false);
        }

    }

    /**
     * 12 (STATE_ON) restarts the scanner, 11 (STATE_TURNING_ON) leaves it as is, and every other
     * value, off and turning off included, stops it.
     */
    private final void onAdapterStateChanged(int state) {
        LeScanHandler handler;
        switch (state) {
            case 11:
                break;
            case 12:
                handler = this.scanHandler;
                handler.start();
                break;
            default:
                handler = this.scanHandler;
                handler.stop();
        }

        // Any adapter state change, turning on included, closes the gatt 300 ms later; the close
        // clears the reference, so isDisconnected reports false until then.
        if (this.gatt != null) {
            this.scheduleGattClose();
        }

    }

    /**
     * During the 300 ms wait gatt stays set, so GATT calls queued meanwhile still use it.
     */
    public final void scheduleGattClose() {
        Handler handler = this.mainHandler;
        handler.postDelayed(new Runnable() {
            public final void run() {
                closeGatt(BluetoothLeService.this);
            }
        }, 300L);
    }

    /**
     * For a link that is already down: no GATT work is left to settle, so the close runs as soon
     * as the main thread is free and a connect queued behind it is not refused.
     */
    public final void closeGattNow() {
        this.mainHandler.post(() -> closeGatt(BluetoothLeService.this));
    }

    /**
     * gatt is cleared even when permissions are missing and close() is skipped, so isDisconnected
     * turns true either way; scanning resumes only if scanEnabled.
     */
    private static final void closeGatt(BluetoothLeService this$0) {
        BluetoothGatt g;
        if (this$0.hasBluetoothPermissions() && (g = this$0.gatt) != null) {
            g.close();
        }

        this$0.gatt = null;
        if (this$0.scanEnabled) {
            LeScanHandler handler = this$0.scanHandler;
            handler.start();
        }

    }

    /**
     * The timeout is armed only by doConnect, so this matters only after a connect attempt.
     */
    public final void cancelTimeout() {
        DelayedCallback handler = this.timeoutHandler;
        handler.cancel();
    }

    /**
     * Returns whether the attempt was queued, not whether it connected; doConnect runs 150 ms
     * later. Permissions are checked here, before queuing, and the scanner is stopped only when
     * the post succeeded.
     */
    public final boolean connect(String address, int delay) {
        if (!this.hasBluetoothPermissions()) {
            return false;
        } else {
            Handler handler = this.mainHandler;
            boolean pushed = handler.postDelayed(new Runnable() {
                public final void run() {
                    doConnect(address, delay, BluetoothLeService.this);
                }
            }, 150L);
            if (pushed) {
                LeScanHandler scanner = this.scanHandler;
                scanner.stop();
            }

            return pushed;
        }
    }

    /**
     * delay works only as a switch: below 1 the fast-repeat guard runs, 1 or more skips it, and it
     * never changes timing.
     */
    private static final void doConnect(String address, int delay, BluetoothLeService this$0) {
        String s = "connect() " + address;
        String message = s == null ? "" : s;
        Log.v(BluetoothLeService.LOG_TAG, message);
        if (address == null) {
            Log.e(BluetoothLeService.LOG_TAG, "Address is null.");
            return;
        }
        if (delay < 1) {
            this$0.connectAddress = address;
            this$0.connectTime = System.currentTimeMillis();
            String lastAddress = this$0.deviceAddress;
            // Drop a connect request that follows an ACL event for the same device too quickly
            if (lastAddress != null && Objects.equals(lastAddress, this$0.connectAddress)) {
                long eventTime = this$0.lastEventTime;
                // Example: an ACL event at t=1000 for this address and a connect at t=1060 gives
                // 60 < 100, so the request is dropped; at t=1150 it goes ahead.
                if (eventTime == 0L || this$0.connectTime - eventTime < 100L) {
                    Logger.INSTANCE.error("ROBIN", "--------------------------------------------------------> TO FAST <--------------------------------------------------------");
                    return;
                }
            }
        }

        // Checks run in order: address format, manager, adapter, adapter state. Any failure only
        // logs, leaves gatt unchanged and arms no timeout.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e(BluetoothLeService.LOG_TAG, "Invalid bluetooth address: " + address);
        } else {
            BluetoothManager manager = (BluetoothManager) this$0.getSystemService("bluetooth");
            if (manager == null) {
                Log.e(BluetoothLeService.LOG_TAG, "Unable to get manager service.");
            } else {
                BluetoothAdapter adapter = manager.getAdapter();
                if (adapter == null) {
                    Log.e(BluetoothLeService.LOG_TAG, "Unable to get bluetooth adapter.");
                } else if (adapter.getState() != 12) {
                    Log.e(BluetoothLeService.LOG_TAG, "Invalid adapter state: " + adapter.getState());
                } else {
                    Logger logger = Logger.INSTANCE;
                    logger.debug(BluetoothLeService.LOG_TAG, "adapter.getRemoteDevice(" + address + ')');
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }

                    // autoConnect false makes a direct attempt; GATT events go to
                    // GattCallbackBroadcaster, and gatt is set at once, before any connection
                    // state arrives.
                    this$0.gatt = adapter.getRemoteDevice(address).connectGatt(this$0, false, new GattCallbackBroadcaster(this$0));
                    DelayedCallback timeout = this$0.timeoutHandler;
                    timeout.schedule(BluetoothLeService.CONNECT_TIMEOUT_MS);
                }
            }
        }
    }

    /**
     * disconnect() runs 300 ms later and leaves gatt set; only a close clears the field.
     */
    public final void scheduleDisconnect() {
        Handler handler = this.mainHandler;
        handler.postDelayed(new Runnable() {
            public final void run() {
                disconnectGatt(BluetoothLeService.this);
            }
        }, 300L);
    }

    private static final void disconnectGatt(BluetoothLeService this$0) {
        BluetoothGatt g;
        if (this$0.hasBluetoothPermissions() && (g = this$0.gatt) != null) {
            g.disconnect();
        }

    }

    /**
     * Skipped if gatt has been cleared or permissions are missing when the 150 ms delay ends.
     */
    public final void scheduleServiceDiscovery() {
        Handler handler = this.mainHandler;
        handler.postDelayed(new Runnable() {
            public final void run() {
                discoverServicesOnMain(BluetoothLeService.this);
            }
        }, 150L);
    }

    private static final void discoverServicesOnMain(BluetoothLeService this$0) {
        BluetoothGatt g;
        if (this$0.hasBluetoothPermissions() && (g = this$0.gatt) != null) {
            g.discoverServices();
        }

    }

    /**
     * Returns whether the task was queued; the result of the descriptor write is not reported
     * here.
     */
    public final boolean enableNotifications(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        Handler handler = this.mainHandler;
        return handler.post(new Runnable() {
            public final void run() {
                doEnableNotifications(BluetoothLeService.this, serviceUuid, characteristicUuid, value);
            }
        });
    }

    /**
     * Any missing service, characteristic or descriptor schedules a disconnect; a null gatt does
     * nothing.
     */
    private static final void doEnableNotifications(BluetoothLeService this$0, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        BluetoothGatt g = this$0.gatt;
        if (g != null) {
            BluetoothGattService service = g.getService(serviceUuid);
            if (service == null) {
                this$0.scheduleDisconnect();
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic == null) {
                    this$0.scheduleDisconnect();
                } else {
                    g = this$0.gatt;
                    // Turns on local delivery only; the peripheral starts sending after the
                    // configuration descriptor below is written.
                    g.setCharacteristicNotification(characteristic, true);
                    // 00002902 is the standard Client Characteristic Configuration Descriptor;
                    // value is written as given, so the caller picks the notify or indicate bytes.
                    BluetoothGattDescriptor desc = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (desc == null) {
                        this$0.scheduleDisconnect();
                    } else {
                        desc.setValue(value);
                        g = this$0.gatt;
                        g.writeDescriptor(desc);
                    }
                }
            }
        }
    }

    /**
     * Without permissions nothing changes, scanEnabled included.
     */
    public final void enableScanner(boolean enable) {
        if (this.hasBluetoothPermissions()) {
            LeScanHandler handler;
            if (enable) {
                Log.v(BluetoothLeService.LOG_TAG, "enableScanner: START SCAN");
                handler = this.scanHandler;
                handler.start();
            } else {
                Log.v(BluetoothLeService.LOG_TAG, "enableScanner: STOP SCAN");
                handler = this.scanHandler;
                handler.stop();
            }

            this.scanEnabled = enable;
        }

    }

    /**
     * May return the device of a link that is still being opened.
     */
    public final BluetoothDevice getConnectedDevice() {
        BluetoothGatt g = this.gatt;
        return g != null ? g.getDevice() : null;
    }

    public final boolean isDisconnected() {
        return this.gatt == null;
    }

    /**
     * Compares the address strings exactly, so letter case must match.
     */
    public final boolean isConnectedTo(String address) {
        BluetoothGatt g = this.gatt;
        return g == null ? false : Objects.equals(g.getDevice().getAddress(), address);
    }

    /**
     * Uses fast mode, and with a positive timeout returns to normal after that many milliseconds.
     * The token advances even for 0 or less, which voids any earlier pending timeout and keeps
     * fast mode on. new Handler() binds to the calling thread's Looper, so the caller needs one.
     */
    public final void startScan(int timeout) {
        final int token = ++this.scanToken;
        LeScanHandler handler = this.scanHandler;
        handler.setFastScan(true);
        if (timeout > 0) {
            Handler delayHandler = new Handler();
            Runnable timeoutTask = new Runnable() {
                public final void run() {
                    onScanTimeout(token, BluetoothLeService.this);
                }
            };
            delayHandler.postDelayed(timeoutTask, timeout);
        }

    }

    public final void addScanCallback(DeviceScanListener callback) {
        LeScanHandler handler = this.scanHandler;
        handler.setListener(callback);
    }

    /**
     * Like enableNotifications: returns whether the task was queued, and a missing service or
     * characteristic schedules a disconnect instead of writing.
     */
    public final boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        Handler handler = this.mainHandler;
        return handler.post(new Runnable() {
            public final void run() {
                writeCharacteristicOnMain(BluetoothLeService.this, serviceUuid, characteristicUuid, value);
            }
        });
    }

    private static final void writeCharacteristicOnMain(BluetoothLeService this$0, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        BluetoothGatt g = this$0.gatt;
        if (g != null) {
            BluetoothGattService service = g.getService(serviceUuid);
            if (service == null) {
                this$0.scheduleDisconnect();
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic == null) {
                    this$0.scheduleDisconnect();
                } else {
                    characteristic.setValue(value);
                    g = this$0.gatt;
                    g.writeCharacteristic(characteristic);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Looper mainLooper = this.getMainLooper();
        this.mainHandler = new Handler(mainLooper);
        this.timeoutHandler = new DelayedCallback(this);
        this.lifecycleHelper.attach(this);
        this.scannerThread = new HandlerThread("ScannerThread");
        this.scannerThread.start();
        // getLooper returns null for a thread that has not started, so start() must come first.
        Looper scannerLooper = this.scannerThread.getLooper();
        this.scanHandler = new LeScanHandler(this, scannerLooper);
        // With permissions the scanner starts at once in fast mode for 30 s; the Handler in
        // startScan binds to the main looper because onCreate runs on the main thread.
        if (this.hasBluetoothPermissions()) {
            LeScanHandler handler = this.scanHandler;
            handler.start();
            this.startScan(30000);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        // From API level 33 the overload with a flags argument is used; older levels register
        // without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.stateReceiver, filter, 4);
        } else {
            this.registerReceiver(this.stateReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.lifecycleHelper.detach();
        // A link still open or being opened ends with the service, and so does its connect timeout.
        this.cancelTimeout();
        BluetoothGatt g;
        if (this.hasBluetoothPermissions() && (g = this.gatt) != null) {
            g.close();
        }
        this.gatt = null;
        HandlerThread thread = this.scannerThread;
        // quitSafely lets messages already due run before the scanner looper stops.
        thread.quitSafely();
        this.unregisterReceiver(this.stateReceiver);
    }

    private final boolean hasBluetoothPermissions() {
        // Below API level 31 no runtime check is made; from 31 both BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN must be granted (0 is PERMISSION_GRANTED).
        return Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == 0;
    }

    // Called when the connection attempt times out: report a disconnected state
    @Override
    public void onFire() {
        // Uses GattCallbackBroadcaster's action and extra keys with state 0 and status -1;
        // setPackage limits delivery to this app.
        Intent intent = new Intent(GattCallbackBroadcaster.companion.getConnectionStateAction());
        intent.setPackage(this.getPackageName());
        intent.putExtra(GattCallbackBroadcaster.companion.getStateExtra(), 0);
        intent.putExtra(GattCallbackBroadcaster.companion.getStatusExtra(), -1);
        this.sendBroadcast(intent);
    }

    /**
     * Works only for clients in the same process, since getService returns the service object
     * itself.
     */
    public final class LocalBinder extends Binder {
        public final BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Holds only getters for the service and characteristic UUID strings, reached through the
     * static companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getCharacteristicUuidFfc2() {
            return BluetoothLeService.CHARACTERISTIC_UUID_FFC2;
        }

        public final String getCharacteristicUuidFfc1() {
            return BluetoothLeService.CHARACTERISTIC_UUID_FFC1;
        }

        public final String getCharacteristicUuidFfc0() {
            return BluetoothLeService.CHARACTERISTIC_UUID_FFC0;
        }

        public final String getCharacteristicUuid0001() {
            return BluetoothLeService.CHARACTERISTIC_UUID_0001;
        }

        public final String getServiceUuid() {
            return BluetoothLeService.GATT_SERVICE_UUID;
        }
    }
}
