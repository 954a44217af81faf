/*
 * Runs a repeating BLE scan cycle as a Handler state machine on the supplied Looper. start and
 * stop flip the active flag and post START or STOP messages; a START begins an adapter scan and
 * schedules a STOP ten seconds later, and a STOP ends the scan, asks the listener to refresh and,
 * while still active, schedules the next START after about a second plus jitter, or jitter alone
 * in fast mode. Each scan result arrives through onLeScan and is passed straight to the listener.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import devices.DeviceScanListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

/**
 * Obsługa skanowania BLE
 *
 */
public final class LeScanHandler extends Handler implements BluetoothAdapter.LeScanCallback {

  private final BluetoothLeService service;
  /**
   * active is the caller's request and drives rescheduling; scanning records whether startLeScan
   * actually got the adapter scan running.
   */
  private boolean active;
  private boolean fastScan;
  private boolean scanning;
  private DeviceScanListener listener;

  public void setListener(@Nullable DeviceScanListener listener) {
    this.listener = listener;
  }

  public void setFastScan(boolean fastScan) {
    // Tries an immediate start, which does nothing unless active and not already scanning; the
    // flag itself only changes the pause before the next START.
    startLeScan();
    this.fastScan = fastScan;
  }

  public void start() {
    if (!active) {
      active = true;
      // Dropping a pending STOP keeps an old timer from cutting the new scan short.
      removeMessages(STOP_SCAN_MSG);
      sendEmptyMessage(START_SCAN_MSG);
    }
  }

  public void stop() {
    if (active) {
      active = false;
      // With active cleared, the STOP handler schedules no further START, so the cycle ends.
      removeMessages(START_SCAN_MSG);
      sendEmptyMessage(STOP_SCAN_MSG);
    }
  }

  public LeScanHandler(@NotNull BluetoothLeService mBluetoothLeService, Looper looper) {
    super(looper);
    Intrinsics.checkNotNullParameter(mBluetoothLeService, "mBluetoothLeService");
    Intrinsics.checkNotNullParameter(looper, "looper");
    service = mBluetoothLeService;
  }

  private void startLeScan() {
    if (!active) return;
    if (scanning) return;

    BluetoothManager bluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager == null) {
      Log.e(TAG, "Cannot get BluetoothManager service.");
      return;
    }

    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null) {
      Log.e(TAG, "Cannot get default BluetoothAdapter.");
      return;
    }

    // enable() only requests the change, so the state check below usually fails on this call and
    // the scan begins on a later START.
    if (!bluetoothAdapter.isEnabled()) bluetoothAdapter.enable();

    if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
      Log.e(TAG, "Adapter not enabled.");
      return;
    }

    bluetoothAdapter.startLeScan(this);
    scanning = true;
  }

  private void stopLeScan() {
    if (!scanning) return;

    BluetoothManager bluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager == null) {
      Log.e(TAG, "Cannot get BluetoothManager service.");
      return;
    }

    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null) {
      Log.e(TAG, "Cannot get default BluetoothAdapter.");
      return;
    }

    if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
      Log.e(TAG, "Adapter not enabled.");
      return;
    }

    bluetoothAdapter.stopLeScan(this);
    // scanning is cleared only after the stop call is reached; if any check above returns early it
    // stays true and startLeScan keeps returning early.
    scanning = false;
  }

  @Override
  public void handleMessage(@NotNull Message msg) {
    Intrinsics.checkNotNullParameter(msg, "msg");
    // Clearing both message types first keeps at most one timer pending, whichever message
    // arrived.
    removeMessages(START_SCAN_MSG);
    removeMessages(STOP_SCAN_MSG);
    if (msg.what == START_SCAN_MSG) {
      Log.d(TAG, "handleMessage: START_SCAN_MSG " + (fastScan ? "(fast scan is on)" : ""));
      startLeScan();
      sendEmptyMessageDelayed(STOP_SCAN_MSG, SCAN_TIMEOUT);
    } else if (msg.what == STOP_SCAN_MSG) {
      Log.d(TAG, "handleMessage: STOP_SCAN_MSG");
      try {
        stopLeScan();
      } catch (Exception exception) {
        Log.e(TAG, "handleMessage: ", exception);
      }
      if (active) {
        if (listener != null) {
          listener.refresh();
        }
        // Math.random() is in [0,1), giving 0 to 99 ms of jitter; e.g. 0.42 with fastScan off
        // gives 42 + 1000 = 1042 ms.
        long when = (long) (Math.random() * JITTER) + (fastScan ? 0 : SCAN_DELAY);
        sendEmptyMessageDelayed(START_SCAN_MSG, when);
      }
    } else {
      super.handleMessage(msg);
    }
  }

  @Override
  public final void onLeScan(@NotNull BluetoothDevice device, int rssi, byte[] scanRecord) {
    Intrinsics.checkNotNullParameter(device, "device");
    Intrinsics.checkNotNullParameter(scanRecord, "scanRecord");

    if (listener != null) {
      listener.onDeviceFound(device, rssi, scanRecord);
    }
  }

  /**
   * Ustawienia
   */
  private static final int START_SCAN_MSG = 1;
  private static final int STOP_SCAN_MSG = 2;
  /**
   * All in milliseconds: a scan lasts 10 s, then pauses 1 s plus up to 99 ms.
   */
  private static final int SCAN_TIMEOUT = 10 * 1000;
  private static final int SCAN_DELAY = 1 * 1000;
  private static final int JITTER = 100;
  private static final String TAG = LeScanHandler.class.getSimpleName();

  public static final class Companion {

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {
    }
  }
  @NotNull
  static public final Companion Companion = new Companion(null);
}
