/*
 * Runs the firmware transfer and shows its progress. Each onResume asks the device subscriber for
 * one module within ten seconds. The module is stored, and a ProgressPoller posted 300 ms later
 * starts the update, reading this activity's package-private fields and reporting through
 * navigateToSuccess or the failure screen. A load error or timeout opens the failure screen and
 * finishes this activity, and the screen stays on throughout.
 */
package io.dradetia.seed.ota;

import app.module.DeviceModule;

import device.DeviceSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.errors.TransferException;

import io.dradetia.seed.R;

import app.navigation.DeviceImages;
import app.navigation.DeviceNames;
import app.navigation.OtaFailedNavigation;
import app.navigation.OtaLauncher;
import app.navigation.OtaSuccessLauncher;
import app.navigation.ProxiPreferences;
import app.navigation.StatusBarStyler;

import java.util.concurrent.TimeUnit;

public class OtaProgressActivity extends AppCompatActivity {

    private Disposable subscription;
    /**
     * Built in onCreate from the intent's MAC address, and stopped in onPause.
     */
    DeviceSubscriber deviceStore;
    DeviceModule module;
    /**
     * File path from the intent, parsed by parseUri when ProgressPoller starts the update.
     */
    String moduleUrl;

    TextView progressText;

    final String tag = OtaProgressActivity.class.getSimpleName();

    private void bindViews(){
        progressText = (TextView) findViewById(R.id.progressNumber);
    }

    private void readIntentExtras() {
        moduleUrl = getIntent().getStringExtra(OtaLauncher.filePathArg);
        String macAddress = getIntent().getStringExtra(OtaLauncher.macAddressArg);
        this.deviceStore = new DeviceSubscriber(macAddress, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ota_progress);
        StatusBarStyler.setupEdgeToEdge(this, R.id.ota_body);
        readIntentExtras();
        bindViews();
    }

    /**
     * Each resume starts a new download, so pause stops the subscriber; the null check covers a
     * subscription that was never assigned.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.deviceStore.stop();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startDownload();
    }

    /**
     * The timeout sends a device that emits nothing within ten seconds down the error path. The
     * disposable is kept so that onPause can cancel it.
     */
    private void startDownload() {
        subscription = this.deviceStore.reload()
                .take(1)
                .timeout(10,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(selectedModule -> {
                    onModuleLoaded(selectedModule);
                }, error -> {
                    onLoadFailed(error);
                });
    }

    /**
     * An empty path gives null rather than an empty Uri.
     */
    final Uri parseUri(String uriText) {
        if (uriText.isEmpty()) {
            return null;
        }
        return Uri.parse(uriText);
    }

    /**
     * The result becomes the flag passed to OtaFailedNavigation.open.
     */
    final boolean isUpdateException(Throwable error) {
        return error instanceof TransferException;
    }

    /**
     * Needs module to be set, since the name, image folder and icon all come from it. Finishing
     * removes this screen from the back stack.
     */
    final void navigateToSuccess() {
        OtaSuccessLauncher.openOtaSuccess(
                this,
                DeviceNames.getDeviceName(this, module),
                DeviceImages.getImageFolder(module),
                ProxiPreferences.getIcon(this, module.getName())
        );
        finish();
    }

    private void onModuleLoaded(Object selectedModule) {
        this.module = (DeviceModule) selectedModule;
        scheduleRefresh();
    }

    /**
     * A new Handler, created in the main-thread callback, delays the start of the update by 300
     * ms.
     */
    private void scheduleRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new ProgressPoller(this), 300);
    }

    private void onLoadFailed(Object error) {
        Log.e(this.tag, "failure retrieveing module");
        OtaFailedNavigation.open(this, isUpdateException((Throwable) error));
        // Finished, so that leaving the result screen does not resume this one into a new transfer.
        finish();
    }

}
