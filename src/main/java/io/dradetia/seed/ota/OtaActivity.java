/*
 * Checks the battery and the signal before a firmware update, and offers the start button only
 * when both pass. onCreate reads the file path and MAC address and asks a DeviceSubscriber for one
 * module snapshot. That snapshot starts a ten-tick countdown, which samples the module's RSSI once
 * a second through the handler. Each onResume re-reads the battery into the ok flag, and the final
 * tick combines it with the averaged signal.
 */
package io.dradetia.seed.ota;

import app.module.DeviceModule;

import device.DeviceSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.dradetia.seed.R;

import app.navigation.OtaLauncher;
import app.navigation.OtaProgressLauncher;
import app.navigation.StatusBarStyler;

public class OtaActivity extends AppCompatActivity {

    /**
     * Created in getExtraFromIntent for the MAC address from the intent, and stopped in onPause.
     */
    DeviceSubscriber deviceStore;

    private TextView tvState;
    private TextView tvPercent;
    private TextView tvSubtitle;
    private TextView tvTitle;
    private ImageView ivPercent;
    private ImageView ivState;
    private TextView ivPercentText;
    private TextView ivCountdown;
    private TextView btnStart;
    private TextView btnTryAgain;
    private TextView btnCancel;
    /**
     * File path from the launching intent. A non-empty value switches the subtitle and the title
     * colour in initPendingState, and it is passed unchanged to the progress screen.
     */
    private String fileUri;

    private Handler handler;
    private String tag = OtaActivity.class.getSimpleName();
    private String macAddress;
    private int ibattery = 0;
    private boolean charging = false;
    /**
     * Percent multiplier for the battery calculation. checkBattery declares a local scale that
     * shadows it, so only this.scale refers to this field.
     */
    private int scale = 100;
    /**
     * Battery verdict from the last checkBattery. runCountDown reads it on its final tick, so the
     * start button also needs the battery to pass.
     */
    private boolean ok = false;
    /**
     * Ticks left in the signal check; together with rssiSamples and rssiTotal it is reset
     * by the try-again button.
     */
    private int countDown = 10;
    private int rssiSamples = 0;
    private int rssiTotal = 0;
    private boolean performedCheck = false;
    private boolean signalOk = false;
    private DeviceModule module;

    public OtaActivity() {
        handler = new Handler();
    }


    /**
     * Takes only the first module emitted and delivers it on the main thread, where runCountDown
     * works on the views bound by setupFindById. The module is kept for the RSSI and timestamp
     * reads on later ticks.
     */
    private void getModuleInformation() {
        deviceStore.reload()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(selectedModule -> {
                    module = (DeviceModule)selectedModule;
                    runCountDown();
                });
    }

    private void setupWindow() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            tvTitle.setText(getString(R.string.ota_title));
        }
    }

    /**
     * Hides start until the checks pass. The blue title and the alternate subtitle apply only when
     * a file path was supplied.
     */
    private void initPendingState() {
        btnStart.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(fileUri)) {
            tvSubtitle.setText(getString(R.string.ota_text_hardcore));
            tvTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ota_title_blue));
        }
    }

    private void batteryOk() {
        ok = true;
        ivPercentText.setText(ibattery + "%");
        ivPercentText.setTextColor(ContextCompat.getColor(this, R.color.black));
        ivPercent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ota_battery_ok));
        tvPercent.setTextColor(ContextCompat.getColor(this,R.color.ota_labels_blue));
    }

    private void batteryLow() {
        ok = false;
        ivPercentText.setText(getString(R.string.charging));
        ivPercentText.setTextColor(ContextCompat.getColor(this, R.color.red));
        ivPercent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ota_battery_short));
        tvPercent.setTextColor(ContextCompat.getColor(this, R.color.red));

    }

    /**
     * Example: level 45 on a scale of 50 gives floor(45 * 100 / 50.0) = 90, so batteryOk. Level 15
     * of 100 gives 15, which is at or below 20, so batteryLow, unless the status is charging or
     * full.
     */
    private void checkBattery() {
        Intent batteryStatus;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, either call only returns the current sticky battery intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            batteryStatus = registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            batteryStatus = registerReceiver(null, filter);
        }

        int status = 0;
        // Without a battery intent level and scale stay -1, which gives 100 %.
        int level = -1;
        int scale = -1;
        // Are we charging / charged?
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // this.scale is the field 100 and scale is the battery's reported maximum. Dividing by a
        // float keeps the fraction until the floor.
        ibattery = (int) Math.floor((level * this.scale) / (float) scale);
        if (ibattery <= 20 && !charging) {
            batteryLow();
        } else {
            batteryOk();
        }
    }

    /**
     * Each call is one tick. While ticks remain, it shows the seconds left, counts a sample and
     * reposts itself a second later; once countDown reaches zero, it averages the samples instead.
     */
    private void runCountDown() {
        if (this.countDown > 0) {
            ivCountdown.setText(String.format(getString(R.string.seconds_count), this.countDown));
            ivCountdown.setTextColor(ContextCompat.getColor(this, R.color.black));
            tvState.setTextColor(ContextCompat.getColor(this,R.color.black));
            ivState.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ota_loading_icon));
            this.countDown -= 1;
            this.rssiSamples += 1;
            // A reading counts only if the module's timestamp is under five seconds old. Otherwise
            // -200 is added, which pulls the average well below the -75 threshold.
            if (module.getTimestamp() > (System.currentTimeMillis() -5000 )) {
                this.rssiTotal += module.getRssi();
                handler.postDelayed(this.runTimerListener, 1000);
            } else {
                this.rssiTotal -= 200;
                handler.postDelayed(this.runTimerListener, 1000);
            }

        } else {
            // Example: nine fresh readings of -60 and one stale tick give -740 / 10 = -74, which
            // passes. Eight readings of -60 and two stale ticks give -880 / 10 = -88, which fails.
            // The division is integer division.
            int averageRssi = (int) Math.floor(this.rssiTotal / this.rssiSamples);
            this.performedCheck = true;
            if (averageRssi > -75) {
                this.signalOk = true;
                runSuccess();
                // signalOk is always true here, so this test turns on the battery verdict alone. A
                // low battery replaces the success display with the failure display and the
                // try-again button.
                if (this.ok && this.signalOk) {
                    btnStart.setVisibility(View.VISIBLE);
                } else {
                    btnStart.setVisibility(View.GONE);
                    runFailure();
                }
            } else {
                runFailure();
            }
        }
    }

    private void runSuccess() {
        ivCountdown.setText(getString(R.string.done));
        tvState.setTextColor(ContextCompat.getColor(this, R.color.ota_labels_blue));
        ivCountdown.setTextColor(ContextCompat.getColor(this, R.color.black));
        ivState.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ota_loading_icon));
    }

    private void runFailure() {
        tvState.setTextColor(ContextCompat.getColor(this,R.color.red));
        ivCountdown.setText(getString(R.string.to_much_distance));
        ivCountdown.setTextColor(ContextCompat.getColor(this, R.color.red));
        ivState.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ota_failure_icon));
        btnTryAgain.setVisibility(View.VISIBLE);
    }

    private void setupFindById() {
        btnStart = (TextView) findViewById(R.id.ota_download);
        btnTryAgain = (TextView) findViewById(R.id.ota_try_again);
        btnCancel = (TextView) findViewById(R.id.ota_cancel);
        ivPercent = (ImageView) findViewById(R.id.ota_battery_icon);
        ivCountdown = (TextView) findViewById(R.id.txt_state);
        tvSubtitle = (TextView) findViewById(R.id.ota_subtitle);
        tvTitle = (TextView) findViewById(R.id.ota_title);
        ivState = (ImageView) findViewById(R.id.ota_status_icon);
        ivPercentText = (TextView) findViewById(R.id.txt_battery);
        tvPercent = (TextView) findViewById(R.id.lbl_battery);
        tvState = (TextView) findViewById(R.id.txt_download_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ota_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ota_title_blue));
        setSupportActionBar(toolbar);
    }

    /**
     * Must run before getModuleInformation, which needs the subscriber built here for the intent's
     * MAC address.
     */
    private void getExtraFromIntent() {
        fileUri = getIntent().getStringExtra(OtaLauncher.filePathArg);
        macAddress = getIntent().getStringExtra(OtaLauncher.macAddressArg);
        this.deviceStore = new DeviceSubscriber(macAddress, false);
        getModuleInformation();
    }


    final private View.OnClickListener btnStartListener = v -> {
        startOta(fileUri);
    };

    final private View.OnClickListener btnCancelListener = v -> {
        onBackPressed();
    };

    /**
     * Clears the samples and restarts at ten ticks. The battery flag is not rechecked here, only
     * in onResume.
     */
    final private View.OnClickListener btnTryAgainListener = v -> {
        this.rssiSamples = 0;
        this.rssiTotal = 0;
        this.countDown = 10;
        runCountDown();
        btnTryAgain.setVisibility(View.GONE);
    };

    final private Runnable runTimerListener = () -> runCountDown();

    public void startOta(String moduleUrl) {
        OtaProgressLauncher.openOtaProgress(this, moduleUrl, macAddress);
    }

    /**
     * Order matters: setupWindow and initPendingState use the views and the toolbar that
     * setupFindById binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        StatusBarStyler.setupEdgeToEdge(this, R.id.ota_main_body);
        getExtraFromIntent();
        setupFindById();
        setupWindow();
        initPendingState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        btnStart.setOnClickListener(null);
        btnTryAgain.setOnClickListener(null);
        btnCancel.setOnClickListener(null);
        deviceStore.stop();
        super.onPause();
    }

    /**
     * The battery is re-read on every resume, so coming back after plugging in the charger updates
     * ok before the countdown ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btnStart.setOnClickListener(btnStartListener);
        btnTryAgain.setOnClickListener(btnTryAgainListener);
        btnCancel.setOnClickListener(btnCancelListener);
        checkBattery();
    }
}
