/*
 * Turns GATT broadcasts into calls on a BleConnectionManager. register must run before any
 * broadcast can arrive and does nothing while already registered; unregister removes the receiver
 * from the context saved by register. A connection-state broadcast reporting STATE_CONNECTED with
 * GATT_SUCCESS clears pending work, and STATE_CONNECTED with any other status goes to onIdle with
 * that status. Every other state schedules a delayed onDisconnected on the handler. A
 * services-discovered broadcast with GATT_SUCCESS calls onDiscovered.
 */
package app.receiver;

import app.ble.GattCallbackBroadcaster;
import app.payload.Logger;
import ble.shell.BleConnectionManager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards the three broadcasts named by GattCallbackBroadcaster to the BleConnectionManager given
 * at construction.
 */
public final class ServiceStateReceiver extends BroadcastReceiver {

    private final BleConnectionManager service;

    private Context registeredContext;
    private boolean registered;
    private final Handler handler;
    private final Runnable restartTask;

    public ServiceStateReceiver(BleConnectionManager mDeviceLib) {
        super();
        Intrinsics.checkNotNullParameter(mDeviceLib, "mDeviceLib");
        this.service = mDeviceLib;
        // The no-argument Handler binds to the Looper of the constructing thread, so this
        // constructor must run on a thread with a looper, and restartTask later runs on that
        // thread.
        this.handler = new Handler();
        // Built once so that removeCallbacks in onReceive can find the exact Runnable queued
        // earlier.
        this.restartTask = () -> ServiceStateReceiver.restartService(this);
    }

    private static final void restartService(ServiceStateReceiver $self) {
        Intrinsics.checkNotNullParameter($self, "this$0");
        $self.service.onDisconnected();
    }

    public final void unregister() {
        if (registered) {
            // This is the context given to register, so the receiver is removed from the same
            // context it was added to.
            Context context = registeredContext;
            if (context != null) {
                context.unregisterReceiver(this);
            }
            registered = false;
        }
    }

    public final void register(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (this.registered) {
            return;
        }
        this.registeredContext = context;
        GattCallbackBroadcaster.Companion companion = GattCallbackBroadcaster.companion;
        IntentFilter intentFilter = new IntentFilter(companion.getConnectionStateAction());
        intentFilter.addAction(companion.getServicesDiscoveredAction());
        intentFilter.addAction(companion.getDescriptorWriteAction());
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps these broadcasts within the app; older
        // releases only have the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
        this.registered = true;
    }

    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        GattCallbackBroadcaster.Companion companion = GattCallbackBroadcaster.companion;
        if (Intrinsics.areEqual(action, companion.getConnectionStateAction())) {
            // A missing extra reads as -1, which matches neither STATE_CONNECTED nor GATT_SUCCESS,
            // so a broadcast without a state takes the delayed disconnect path.
            int newState = intent.getIntExtra(companion.getStateExtra(), -1);
            int status = intent.getIntExtra(companion.getStatusExtra(), -1);
            Logger.INSTANCE.error("ROBIN", "onReceive newSatte " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    this.service.clearPending();
                    return;
                }
                this.service.onIdle(status);
                return;
            }
            // Removing before posting means a burst of such broadcasts within 100 ms leads to one
            // onDisconnected call, 100 ms after the last one.
            this.handler.removeCallbacks(this.restartTask);
            this.handler.postDelayed(this.restartTask, 100);
            return;
        }
        if (Intrinsics.areEqual(action, companion.getServicesDiscoveredAction())) {
            int status = intent.getIntExtra(companion.getStatusExtra(), -1);
            // A missing status also reads as -1 here, so onDiscovered is not called.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                this.service.onDiscovered();
            }
        } else if (Intrinsics.areEqual(action, companion.getDescriptorWriteAction())) {
            int status3 = intent.getIntExtra(companion.getStatusExtra(), -1);
        }
    }

}
