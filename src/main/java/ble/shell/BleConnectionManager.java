/*
 * Manages one BLE link through a bound BluetoothLeService and runs multi-packet command operations
 * over it. executeOperation pushes an operation and its setting flag into a subject, and a
 * pipeline on Schedulers.io() handles one operation at a time, sending its ShellRequests one by
 * one through sendRequest. sendRequest either runs a request on a live, shell-active link or
 * connects first and holds it as the single pendingRequest. Link events arriving through
 * onShellActivated, onDiscovered, onShellCommandFinished and onDisconnected advance or fail that
 * request and run its completion callback, which feeds status and reply data back into the
 * operation's Commands. Nothing can connect until initialize has bound the service.
 */
package ble.shell;

import app.device.payload.Command;
import app.devicecontrol.LinkStateDispatcher;
import app.payload.Logger;
import io.reactivex.schedulers.Schedulers;
import ble.command.CommandWriter;
import ble.session.AuthSessionManager;
import devices.DeviceScanListener;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.subjects.PublishSubject;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class BleConnectionManager {
    /**
     * Static holder whose getTag exposes REQUEST_TAG to the anonymous callbacks built in
     * sendRequestOnce.
     */
    public static final Constants CONSTANTS = new Constants(null);
    private static final String LOG_TAG = BleConnectionManager.class.getSimpleName();
    private static final String REQUEST_TAG = "SeedLib:SEND_REQUEST";
    private static final int MAX_RETRIES = 3;
    /**
     * disconnect() waits this long for onDisconnected to invoke its callback before forcing the
     * disconnected path itself.
     */
    private static final long DISCONNECT_TIMEOUT_MS = 5000;
    /**
     * Per-request reply timeout for ordinary requests, applied in sendRequestWithTimeout.
     */
    private static final long SHORT_TIMEOUT_MS = 4000;
    /**
     * Per-request reply timeout when the operation was queued as a setting request.
     */
    private static final long LONG_TIMEOUT_MS = 10000;

    private final Context context;
    /**
     * Carries Pair(CommandWriter, isSettingRequest) items from executeOperation and its retries
     * into the pipeline built by setupPipeline.
     */
    private final PublishSubject operationSubject;
    private final ServiceConnection serviceConnection;
    private final AuthSessionManager connector;
    private final LinkStateDispatcher dispatcher;
    /**
     * Kept so a scan listener set before the service binds is applied once onServiceConnected
     * fires.
     */
    private DeviceScanListener scanCallback;
    private boolean shellActivated;
    /**
     * At most one request is in flight; sendRequest refuses new work while this is non-null, and
     * it is cleared on completion, on disconnect or when a connect cannot start.
     */
    private ShellRequest pendingRequest;
    /**
     * Run at the end of onDisconnected; set by disconnect() to complete its Completable and
     * replaced by each completed request.
     */
    private Function0 cancelCallback;
    private String address;
    private int errorCount;
    private BluetoothLeService bluetoothService;
    private OtaListener otaListener;
    /**
     * When true, onDiscovered enables indications on the shell characteristic; set by connect()
     * and forced true by sendRequest before it connects.
     */
    private boolean autoConnect;

    public interface OtaListener {
        void onDisconnected();
        void onDiscovered();
    }

    /**
     * The pipeline is subscribed here, so operations may be queued right after construction, but
     * they can only reach a device once initialize has bound the service.
     */
    public BleConnectionManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "mContext");
        this.context = context;
        PublishSubject<Pair<CommandWriter, Boolean>> subject = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(subject, "create()");
        this.operationSubject = subject;

        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Intrinsics.checkNotNullParameter(componentName, "name");
                Intrinsics.checkNotNullParameter(iBinder, "service");
                // The binder is cast to the service's LocalBinder, so only BluetoothLeService may
                // answer this binding.
                onServiceChanged(((BluetoothLeService.LocalBinder) iBinder).getService());
                // Reapplies the scan listener stored before binding; a null listener turns
                // scanning off instead.
                enableScanMode(scanCallback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Intrinsics.checkNotNullParameter(componentName, "name");
                // The service is gone, so the session manager and dispatcher are detached before
                // scanning state is cleared.
                onServiceChanged(null);
                disableScanMode();
            }
        };
        this.connector = new AuthSessionManager(this);
        this.dispatcher = new LinkStateDispatcher(this);
        setupPipeline();
    }

    /**
     * Shares one service reference with the session manager and the dispatcher, keeping all three
     * pointed at the same instance or all detached.
     */
    private final void onServiceChanged(BluetoothLeService service) {
        bluetoothService = service;
        if (bluetoothService != null) {
            connector.attachService(bluetoothService);
            dispatcher.setService(bluetoothService);
        } else {
            connector.release();
            dispatcher.clearService();
        }
    }

    public static final String getRequestTag() {
        return REQUEST_TAG;
    }

    public final BluetoothLeService getBluetoothService() {
        return bluetoothService;
    }

    /**
     * Binds only while no service is attached; the service reference itself arrives later through
     * onServiceConnected.
     */
    public final void initialize(boolean demoMode) {
        Logger.INSTANCE.error("JANE", "initialize(boolean demoMode) " + demoMode);
        if (bluetoothService == null) {
            Intent intent = new Intent(context, BluetoothLeService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Sets autoConnect before connecting, so even a refused connect changes whether a later
     * discovery enables indications.
     */
    public final boolean connect(String address, boolean autoReconnect, int initialErrorCount) {
        Intrinsics.checkNotNullParameter(address, "address");
        Logger.INSTANCE.error("JANE", "connect(String " + address + ", boolean " + autoReconnect + ")");
        autoConnect = autoReconnect;
        return connectDevice(address, initialErrorCount);
    }

    /**
     * Connects only from the disconnected state, and stores the address first. If the connect
     * fails, or cannot start for want of a service or a valid address, any pending request is
     * dropped without its completion callback being run.
     */
    private final boolean connectDevice(String address, int initialErrorCount) {
        Logger.INSTANCE.error("JANE", "connect(String " + address + ")");
        if (bluetoothService == null) {
            Logger.INSTANCE.error("JANE", "mBluetoothLeService == null");
            pendingRequest = null;
            return false;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.INSTANCE.error("JANE", "!BluetoothAdapter.checkBluetoothAddress(address)");
            pendingRequest = null;
            return false;
        }
        // A link that is connecting or connected is left alone, and in that case pendingRequest is
        // kept.
        if (!bluetoothService.isDisconnected()) {
            Logger.INSTANCE.error("JANE", "!mBluetoothLeService.canConnect()");
            return false;
        }

        // The address is stored only once every check has passed, just before the service starts
        // the connect.
        this.address = address;
        Logger.INSTANCE.error("JANE", "mBluetoothLeService.connect(" + address + "," + initialErrorCount + ")");
        boolean result = bluetoothService.connect(address, initialErrorCount);

        Logger.INSTANCE.error("JANE", "connect(String address, int errorCount) test? " + result);

        if (!result) {
            Logger.INSTANCE.error("JANE", "request = null!!!! <-------------------------------------------------------------");
            pendingRequest = null;
        }
        return result;
    }

    /**
     * Writes ENABLE_INDICATION_VALUE to the shell characteristic of the service UUID published by
     * BluetoothLeService; returns false with no service bound.
     */
    public final boolean enableIndications() {
        if (bluetoothService == null) {
            return false;
        }

        UUID serviceUuid = UUID.fromString(BluetoothLeService.companion.getServiceUuid());
        UUID characteristicUuid = UUID.fromString(BluetoothLeService.companion.getCharacteristicUuid0001());
        byte[] value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;

        return bluetoothService.enableNotifications(serviceUuid, characteristicUuid, value);
    }

    /**
     * Ignored while no service is bound; otherwise starts the service's scan with this interval.
     */
    public final void setScanInterval(int interval) {
        if (bluetoothService != null) {
            bluetoothService.startScan(interval);
        }
    }

    /**
     * Connected with an error status: handled as a lost link.
     */
    public final void onIdle(int timeout) {
        Logger.INSTANCE.warn(REQUEST_TAG, "onIdle(" + timeout + ")");
        onDisconnected();
    }

    /**
     * Repeated calls with the same value do nothing. Only the change to true runs the pending
     * request, so a request held while connecting goes out once the shell reports active.
     */
    public final void onShellActivated(boolean active) {
        Logger.INSTANCE.error("JANE", "onShellActivated (boolean " + active + ")");
        if (shellActivated == active) {
            return;
        }

        shellActivated = active;
        if (shellActivated) {
            executeRequest();
        }
    }

    /**
     * The Completable is lazy: nothing is disconnected until it is subscribed.
     */
    public final Completable disconnect() {
        Logger.INSTANCE.debug(REQUEST_TAG, "disconnect()");

        Completable completable = Completable.create(emitter -> {
            Intrinsics.checkNotNullParameter(emitter, "emitter");
            // With no service there is no link to close, so the Completable completes at once.
            if (bluetoothService == null) {
                emitter.onComplete();
                return;
            }

            // Completed by onDisconnected through cancelCallback once the service reports the link
            // closed.
            Function0 onCancel = () -> {
                emitter.onComplete();
                return Unit.INSTANCE;
            };
            cancelCallback = onCancel;
            bluetoothService.scheduleDisconnect();
            // Cleared at once, so sendRequest starts no new request on the closing link.
            shellActivated = false;
        });

        // After 5000 ms without onDisconnected, the disconnected path is run locally and the error
        // is turned into completion, so callers never see a timeout error.
        completable = completable.timeout(DISCONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .doOnError(error -> {
                    Logger.INSTANCE.warn(REQUEST_TAG, "disconnect Timeout");
                    onDisconnected();
                })
                .onErrorComplete();

        return completable;
    }

    public final void setOtaListener(OtaListener listener) {
        Intrinsics.checkNotNullParameter(listener, "otaListener");
        otaListener = listener;
    }

    public final void logMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
    }

    /**
     * The listener is stored before the null check, so a later service binding applies the same
     * choice, and passing null turns scanning off.
     */
    public final void enableScanMode(DeviceScanListener callback) {
        Logger.INSTANCE.error("JANE", "enableScanMode()");
        scanCallback = callback;

        if (callback == null) {
            disableScanMode();
            return;
        }

        if (bluetoothService != null) {
            bluetoothService.enableScanner(true);
            bluetoothService.addScanCallback(callback);
        }
    }

    /**
     * The listener is detached before the scanner is stopped.
     */
    public final void disableScanMode() {
        Logger.INSTANCE.error("JANE", "disableScanMode()");
        scanCallback = null;
        if (bluetoothService != null) {
            bluetoothService.addScanCallback(null);
            bluetoothService.enableScanner(false);
        }
    }

    /**
     * Returns whether the request was started or a connect was begun. It is refused while another
     * request is pending, and refused on a link that is up but bound to another address or not
     * shell-active.
     */
    private final boolean sendRequest(String address, ShellRequest request) {
        Logger.INSTANCE.error("JANE", "send()");
        if (pendingRequest != null) {
            Logger.INSTANCE.error("JANE", "send() request != null");
            Log.e(LOG_TAG, "can not send request, previous request pending");
            return false;
        }

        Logger.INSTANCE.error("JANE", "mBluetoothLeService? " + (bluetoothService != null ? "true" : "false"));
        Logger.INSTANCE.error("JANE", "mBluetoothLeService.canConnect()? " + (bluetoothService != null ? bluetoothService.isDisconnected() : " -null- "));

        if (bluetoothService != null && !bluetoothService.isDisconnected()) {
            Logger.INSTANCE.error("JANE", "mBluetoothLeService.canNOTConnect()");
            Logger.INSTANCE.error("JANE", "BLE connected? " + bluetoothService.isConnectedTo(address));
            Logger.INSTANCE.error("JANE", "BLE SHELL activ? " + shellActivated);

            // Both must hold: the link is to this address and the shell is active; then the
            // request runs at once.
            if (bluetoothService.isConnectedTo(address) && shellActivated) {
                pendingRequest = request;
                return executeRequest();
            } else {
                Log.d(LOG_TAG, "can not send request, " + "BLE connected? " + bluetoothService.isConnectedTo(address) + ", shell activated?" + shellActivated);
                return false;
            }
        }

        // Reached when no service is bound or the link is down. The request is kept pending and
        // runs after the shell activates, and connectDevice drops it if the connect cannot start.
        autoConnect = true;
        pendingRequest = request;
        errorCount = 0;
        return connectDevice(address, 0);
    }

    /**
     * Hands pendingRequest to the session manager, returning false when none is held.
     */
    private final boolean executeRequest() {
        Logger.INSTANCE.error("JANE", "executeRequest()");
        if (pendingRequest == null) {
            Logger.INSTANCE.error("JANE", "executeRequest() request == null");
            return false;
        }

        // The shell counts as active after a request only if that request carries SHELL_FLAG (2).
        // For example, flag bits 3 give 3 & 2 = 2, so it stays active, while bits 1 give 0, so the
        // next sendRequest on this link is refused until onShellActivated(true).
        shellActivated = (pendingRequest.getFlagBits() & ShellRequest.FLAGS.getShellFlag()) > 0;
        Logger.INSTANCE.error("JANE", "mShellActivated ? " + shellActivated);
        return connector.sendRequest(pendingRequest);
    }

    /**
     * Fails the pending request with status 0x85, which is non-zero, so sendRequestOnce reports
     * false. pendingRequest is cleared before the callback, so sendRequest accepts a request
     * issued from it. The connect timeout is stopped and the GATT closed, so a new connect is
     * allowed. cancelCallback then either ends a waiting disconnect() or fails the last
     * request's emitter.
     */
    public final void onDisconnected() {
        Logger.INSTANCE.debug(REQUEST_TAG, "onDisconnected()");
        // Marks the shell inactive first, so nothing queued can be executed while the link is torn
        // down.
        onShellActivated(false);

        ShellRequest completed = pendingRequest;
        if (completed != null) {
            pendingRequest = null;
            completed.setResponseStatus((byte) 0x85);
            Function1<ShellRequest, Unit> callback = completed.getCompletionCallback();
            if (callback != null) {
                callback.invoke(completed);
            }
        }

        if (bluetoothService != null) {
            bluetoothService.cancelTimeout();
            bluetoothService.closeGattNow();
        }

        if (otaListener != null) {
            otaListener.onDisconnected();
        }

        if (cancelCallback != null) {
            cancelCallback.invoke();
        }
    }

    /**
     * Enables indications only when autoConnect is set, then tells any OTA listener that discovery
     * finished.
     */
    public final void onDiscovered() {
        Logger.INSTANCE.error("JANE", "onDiscovered()");
        if (autoConnect) {
            enableIndications();
        }
        if (otaListener != null) {
            otaListener.onDiscovered();
        }
    }

    /**
     * The field is cleared before the callback runs, so a callback that sends the next request is
     * not refused by sendRequest.
     */
    public final void onShellCommandFinished() {
        Logger.INSTANCE.error("JANE", "onShellCommandFinished()");
        ShellRequest completed = pendingRequest;
        pendingRequest = null;

        if (completed != null) {
            Function1<ShellRequest, Unit> completion = completed.getCompletionCallback();
            if (completion != null) {
                completion.invoke(completed);
            }
        }
    }

    /**
     * Every Pair pushed by executeOperation, or by its retry, runs through runOperation on
     * Schedulers.io(). Results are ignored and errors only logged.
     */
    private final void setupPipeline() {
        operationSubject
                .subscribeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.BUFFER)
                .flatMapSingle(pair -> runOperation((Pair) pair), false, 1)
                .subscribe(result -> onSendResult((Boolean) result), error -> logSendError((Throwable) error));
    }

    private static void onSendResult(Boolean success) {
    }

    private static void logSendError(Throwable throwable) {
        Log.e(LOG_TAG, "send operation error", throwable);
    }

    /**
     * Lazy: the operation is queued only when the Completable is subscribed. Any listener already
     * set on the operation is replaced.
     */
    public final Completable executeOperation(CommandWriter operation, long timeoutMs, boolean isSettingRequest) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // The deadline is fixed when executeOperation is called, not at subscription. With
        // timeoutMs 30000, every failure before call time plus 30000 ms requeues the whole
        // operation; the first failure after that ends in an error.
        long timeoutMillis = System.currentTimeMillis() + timeoutMs;
        Completable completable = Completable.create(emitter -> {
            Intrinsics.checkNotNullParameter(emitter, "emitter");
            // notifyOperationResult calls this listener with the result of each pass through
            // sendOperation.
            operation.setListener(new CommandWriter.CompletionListener() {
                @Override
                public void onComplete(CommandWriter op, boolean success) {
                    Intrinsics.checkNotNullParameter(op, "operation");
                    if (success) {
                        emitter.onComplete();
                    } else if (System.currentTimeMillis() < timeoutMillis) {
                        operationSubject.onNext(new Pair(op, isSettingRequest));
                    } else {
                        emitter.onError(new Throwable("Operation timeout"));
                    }
                }
            });
            operationSubject.onNext(new Pair(operation, isSettingRequest));
        });
        return completable;
    }

    /**
     * Unpacks a queued pair into sendOperation's arguments.
     */
    private Single runOperation(Pair pair) {
        Intrinsics.checkNotNullParameter(pair, "it");
        return sendOperation((CommandWriter) pair.getFirst(), (Boolean) pair.getSecond());
    }

    /**
     * Emits true only if every request returns status 0. For three packets, each is reset, delayed
     * 300 ms and sent only after the previous reply. If the second replies non-zero, all emits
     * false and the rest is cancelled. A timeout or send error instead triggers disconnect() and
     * then emits false. Either way the operation's listener gets the result.
     */
    private Single sendOperation(CommandWriter operation, boolean isSettingRequest) {
        return Flowable.range(0, operation.getPackets().size())
                .subscribeOn(Schedulers.io())
                .onBackpressureBuffer()
                .map(index -> prepareRequest(operation, (Integer) index))
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMapSingle(request -> sendRequestFlow(operation, isSettingRequest, (ShellRequest) request), false, 1)
                .onErrorResumeNext((Publisher) emitter -> disconnectAndEmit((Subscriber) emitter))
                .all(success -> isTrue((Boolean) success))
                .doOnSuccess(result -> notifyOperationResult(operation, (Boolean) result));
    }

    /**
     * Mutates the shared request in operationRequests. The OR is idempotent, so a requeued
     * operation leaves the flags unchanged; its chunk offset and reply data are reset, so a
     * requeued operation sends every request again from the start.
     */
    private ShellRequest prepareRequest(CommandWriter operation, int index) {
        Intrinsics.checkNotNullParameter(operation, "$operation");
        ShellRequest request = (ShellRequest) operation.getPackets().get(index);
        Intrinsics.checkNotNullExpressionValue(request, "operation.operationRequests[index]");
        request.setState((byte) 0);
        request.setResponseData(null);
        // every request but the last keeps the shell active for the next one
        if (index < operation.getPackets().size() - 1) {
            request.setFlagBits((byte) (request.getFlagBits() | ShellRequest.FLAGS.getShellFlag()));
        }
        return request;
    }

    /**
     * Stands in for the failed stream: after disconnect() finishes it emits a single false, which
     * all() turns into a false result.
     */
    private void disconnectAndEmit(Subscriber<Boolean> emitter) {
        disconnect().subscribeOn(Schedulers.io()).subscribe(() -> emitFalse(emitter));
    }

    private static boolean isTrue(Boolean value) {
        Intrinsics.checkNotNullParameter(value, "it");
        return value.booleanValue();
    }

    /**
     * Forwards the pass result to the operation's listener, which executeOperation set to
     * complete, requeue or fail.
     */
    private static void notifyOperationResult(CommandWriter operation, Boolean success) {
        Intrinsics.checkNotNullParameter(operation, "$operation");
        Logger.INSTANCE.debug(REQUEST_TAG, "Operation to " + operation.getDeviceAddress() + ' ' + (success.booleanValue() ? "SUCCESS" : "NO SUCCESS"));
        if (success.booleanValue()) {
            if (operation.getListener() != null) {
                operation.getListener().onComplete(operation, true);
            }
        } else if (operation.getListener() != null) {
            operation.getListener().onComplete(operation, false);
        }
    }

    private Single sendRequestFlow(CommandWriter operation, boolean isSettingRequest, ShellRequest request) {
        Intrinsics.checkNotNullParameter(operation, "$operation");
        Intrinsics.checkNotNullParameter(request, "request");
        return sendRequestWithTimeout(operation, request, isSettingRequest);
    }

    /**
     * Wraps one send in a Single whose timeout is 10000 ms for setting requests and 4000 ms
     * otherwise.
     */
    private Single sendRequestWithTimeout(CommandWriter operation, ShellRequest request, boolean isSettingRequest) {
        Logger.INSTANCE.debug(REQUEST_TAG, "sendRequest macAddress = " + operation.getDeviceAddress() + ", opCode = " + request.getOpCode());
        Single single = Single.create(emitter -> sendRequestOnce(request, this, operation, emitter))
                .timeout(isSettingRequest ? LONG_TIMEOUT_MS : SHORT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return single;
    }

    /**
     * Installs the completion callback on the request before sending it, so even a reply that
     * arrives straight after sendRequest finds it.
     */
    private static void sendRequestOnce(ShellRequest request, BleConnectionManager context, CommandWriter operation, SingleEmitter emitter) {
        Intrinsics.checkNotNullParameter(request, "$shellRequest");
        Intrinsics.checkNotNullParameter(context, "this$0");
        Intrinsics.checkNotNullParameter(operation, "$operation");
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        // Runs from onShellCommandFinished or onDisconnected, both of which clear pendingRequest
        // before calling it.
        request.setCompletionCallback(new Function1() {
            @Override
            public Object invoke(Object o) {
                onRequestCompleted((ShellRequest) o);
                return Unit.INSTANCE;
            }

            public void onRequestCompleted(ShellRequest completedRequest) {
                Intrinsics.checkNotNullParameter(completedRequest, "request");
                // The completed request's writeStatus becomes the operation's status before
                // applyResponse reads it.
                operation.setStatus(completedRequest.getWriteStatus());
                context.applyResponse(operation, completedRequest, operation.getPackets().indexOf(request));
                Logger.INSTANCE.debug(CONSTANTS.getTag(), "Response macAddress = " + operation.getDeviceAddress() + ", opCode = " + request.getOpCode() + ", RECEIVED responseStatus = " + completedRequest.getResponseStatus());

                // The Single may already have ended by timeout; it is then disposed and the result
                // is not emitted.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(completedRequest.getResponseStatus() == 0);
                }

                // After each completed request, a later onDisconnected calls this callback instead
                // of the one disconnect() installed.
                context.cancelCallback = new Function0() {
                    @Override
                    public Object invoke() {
                        onCancel();
                        return Unit.INSTANCE;
                    }

                    public void onCancel() {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Throwable("Disconnected"));
                        }
                    }
                };
            }
        });

        // When sendRequest refuses (another request pending, shell not active, or a connect that
        // could not start), the Single fails and sendOperation's recovery disconnects.
        if (!context.sendRequest(operation.getDeviceAddress(), request)) {
            Logger.INSTANCE.debug(REQUEST_TAG, "Request macAddress = " + operation.getDeviceAddress() + ", opCode = " + request.getOpCode() + "  NOT SENT");
            emitter.onError(new Throwable("Cannot send request"));
        }
    }

    /**
     * Data is parsed only when status is 0, the request has NOTIFY_FLAG and a Command exists at the
     * index. Null data is parsed as an empty array. An index past getCommands() skips the Command
     * entirely.
     */
    private final void applyResponse(CommandWriter operation, ShellRequest request, int index) {
        if (operation.getStatus() == 0 && (request.getFlagBits() & ShellRequest.FLAGS.getNotifyFlag()) > 0 && index < operation.getCommands().size()) {
            Command extractor = (Command) operation.getCommands().get(index);
            byte[] payload = request.getResponseData();
            if (payload == null) {
                payload = new byte[0];
            }
            extractor.parsePayload(payload);
        }
        // Each Command whose index is in range has its listener notified with the operation
        // status, whether or not a payload was parsed.
        if (index < operation.getCommands().size()) {
            ((Command) operation.getCommands().get(index)).notifyListener(operation.getStatus());
        }
    }

    /**
     * Emits false without completing; all() ends on the first false, so no completion is needed.
     */
    private static void emitFalse(Subscriber<Boolean> emitter) {
        emitter.onNext(false);
    }

    /**
     * Connected with status 0: stops the connect timeout and starts service discovery, whose
     * result reaches onDiscovered.
     */
    public final void clearPending() {
        if (bluetoothService != null) {
            bluetoothService.cancelTimeout();
            bluetoothService.scheduleServiceDiscovery();
        }
    }

    /**
     * Static companion exposing the log tag; the marker constructor only delegates to the private
     * one.
     */
    public static final class Constants {
        public Constants(DefaultConstructorMarker marker) {
            this();
        }

        private Constants() {
        }

        public final String getTag() {
            return BleConnectionManager.getRequestTag();
        }
    }
}
