/*
 * Listens for GATT characteristic-write and characteristic-changed broadcasts and forwards those
 * for one service and characteristic to an AuthSessionManager. Write status goes to
 * onWriteResult() and changed bytes go to onResponseReceived(). register() stores the context and
 * sets a flag, so repeated calls do not register twice. unregister() uses the stored context and
 * clears the flag so the receiver can be registered again.
 */
package shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.ble.GattCallbackBroadcaster;
import app.payload.Logger;

import ble.session.AuthSessionManager;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Receiver for write results and changed values of the shell characteristic.
 */
public final class ShellReceiver extends BroadcastReceiver {
    /**
     * Receives every write result and response that passes the UUID checks.
     */
    private final AuthSessionManager shell;
    private Context context;
    private boolean registered;

    public ShellReceiver(AuthSessionManager shell) {
        super();
        this.shell = shell;
    }

    public final void unregister() {
        if (!this.registered) {
            return;
        } else {
            Context registeredContext;
            // Unregisters with the same context used in register(), since it is the one holding
            // the registration.
            if ((registeredContext = this.context) != null) {
                registeredContext.unregisterReceiver(this);
            }

            // Cleared so a later register() call is not skipped.
            this.registered = false;
        }
    }

    /**
     * Register this receiver for specified context.
     *
     * @param context Context for which register this receiver
     */
    public final void register(Context context) {
        if (this.registered) {
            return;
        }

        // Kept so unregister() can remove the receiver from the same context.
        this.context = context;
        GattCallbackBroadcaster.Companion events = GattCallbackBroadcaster.companion;
        IntentFilter filter = new IntentFilter(events.getCharacteristicWriteAction());
        filter.addAction(events.getCharacteristicChangedAction());
        // RECEIVER_NOT_EXPORTED stops other apps from delivering these actions to the receiver;
        // the flag exists from API 33, so older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter,  Context.RECEIVER_NOT_EXPORTED);
        }
        else context.registerReceiver(this, filter);
        this.registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        GattCallbackBroadcaster.Companion events = GattCallbackBroadcaster.companion;

        // The comparison is null-safe, so an intent with no action matches neither branch and is
        // ignored.
        if (Intrinsics.areEqual(action, events.getCharacteristicWriteAction())) {
            String charUuid = intent.getStringExtra(events.getCharUuidExtra());
            String servUuid = intent.getStringExtra(events.getServUuidExtra());
            BluetoothLeService.Companion service = BluetoothLeService.companion;
            // Both UUIDs are compared ignoring case, so upper- and lower-case hex forms of the
            // same UUID match.
            if (StringsKt.equals(charUuid, service.getCharacteristicUuid0001(), true)) {
                if (StringsKt.equals(servUuid, service.getServiceUuid(), true)) {
                    // A missing status extra arrives as -1 and is passed on unchanged.
                    int status = intent.getIntExtra(events.getStatusExtra(), -1);
                    this.shell.onWriteResult(status);
                }
            }
        }
        else if (Intrinsics.areEqual(action, events.getCharacteristicChangedAction())) {
            String charUuid = intent.getStringExtra(events.getCharUuidExtra());
            String servUuid = intent.getStringExtra(events.getServUuidExtra());
            // May be null when the value extra is absent; it is forwarded as is.
            byte[] data = intent.getByteArrayExtra(events.getValueExtra());

            BluetoothLeService.Companion service = BluetoothLeService.companion;
            if (StringsKt.equals(charUuid, service.getCharacteristicUuid0001(), true)) {
                service = BluetoothLeService.companion;
                if (StringsKt.equals(servUuid, service.getServiceUuid(), true)) {
                    // Logged only for responses that passed both UUID checks, just before they
                    // reach the session manager.
                    Logger.INSTANCE.info("SHELLDUMP", "onResponseReceived() ShellReceiver");
                    this.shell.onResponseReceived(data);
                }
            }
        }
    }
}
