/*
 * Asks for an admin password and runs a factory reset on one device. onCreate builds a
 * DeviceSubscriber from the device id extra; each onResume subscribes to its reload stream and
 * keeps the first DeviceModule it emits. clickNext checks the trimmed input against that module
 * and, when it is valid, runs factoryReset, opening the main screen on success or showing a
 * warning alert on error. The controller is stopped in onPause.
 */
package io.dradetia.seed.ui;

import app.module.DeviceModule;

import device.MessageType;
import device.DeviceSubscriber;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.navigation.FactoryResetNavigation;
import app.navigation.MainNavigation;
import app.navigation.StatusBarStyler;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.NotificationAlertView;

public class FactoryResetActivity extends AppCompatActivity {

    /**
     * Log tag for this screen's debug messages.
     */
    private static final String TAG = FactoryResetActivity.class.getSimpleName();

    @BindView(2131296599)
    Toolbar mToolbar;
    @BindView(2131296600)
    ProgressBar mProgress;

    @BindView(2131296597)
    EditText mEditText;

    @BindView(2131296596)
    Button mButton;

    @BindView(2131296598)
    NotificationAlertView mNotificationAlertView;

    @BindView(2131296601)
    TextView mToolbarTitle;

    /**
     * Device id from the intent, used to build the DeviceSubscriber.
     */
    String deviceId;

    /**
     * Display name from the intent, shown in mToolbarTitle rather than the action bar title.
     */
    String title;

    private DeviceSubscriber controller;
    /**
     * Null until the first emission of subscribeData arrives; clickNext ignores a tap until then.
     */
    DeviceModule data;

    /**
     * Spinner, button state and button label change together, so the button is disabled while a
     * reset is running.
     */
    private void setLoading(boolean loading) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        mButton.setEnabled(!loading);
        mButton.setText(loading ? R.string.connecting : R.string.main_button_action_factory_reset);
    }

    private void readIntentExtras() {
        deviceId = getIntent().getStringExtra(FactoryResetNavigation.extraMacAddress);
        title = getIntent().getStringExtra(FactoryResetNavigation.extraName);
    }

    private void onDataLoaded(DeviceModule data) {
        Log.d(TAG, "getData: ");
        this.data = data;
    }

    /**
     * take(1) keeps only the first emission and then ends the subscription; subscribeOn(io) means
     * onDataLoaded runs on an io thread. It is called on every resume, so data is reloaded each
     * time the screen returns.
     */
    private void subscribeData() {
        controller.reload()
                .take(1)
                .subscribeOn(Schedulers.io())
                .subscribe((Object data) -> onDataLoaded((DeviceModule) data));
    }

    /**
     * The error itself is not used; the button is restored and a fixed warning is shown.
     */
    private void onResetError(Throwable error) {
        setLoading(false);
        showNotification(R.string.any_error, 2131755098);
    }

    /**
     * Restores the button before leaving for the main screen.
     */
    private void onResetSuccess() {
        setLoading(false);
        MainNavigation.open(this, true);
    }

    /**
     * The action bar's own title is turned off and the title goes into mToolbarTitle instead;
     * title must already be read from the intent.
     */
    private void setupToolbar() {
        mToolbar.setTitleTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbarTitle.setText(title);
            mToolbarTitle.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        }
    }

    private void tintProgressBar() {
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.lightBlue), PorterDuff.Mode.SRC_IN);
    }

    private void showNotification(int titleRes, int messageRes) {
        mNotificationAlertView.showWithIcon(R.drawable.ic_alert_warning, getString(titleRes), messageRes, MessageType.WARNING).show();
    }

    @OnClick({2131296596})
    void clickNext() {
        if (data == null) {
            return;
        }
        setLoading(true);
        // Input is trimmed first, so " 1234 " is checked as "1234".
        if (data.isValidAdminPassword(mEditText.getText().toString().trim())) {
            data.factoryReset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onResetSuccess, this::onResetError);
        } else {
            // A wrong code turns loading straight back off, so the spinner only flickers before
            // the alert appears.
            setLoading(false);
            showNotification(R.string.factory_reset_bad_code_error, 2131755141);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        StatusBarStyler.setupEdgeToEdge(this, R.id.container);
        ButterKnife.bind(this);
        readIntentExtras();
        setupToolbar();
        // Created after readIntentExtras so deviceId is already set.
        controller = new DeviceSubscriber(deviceId);
        tintProgressBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops the controller each time the screen leaves the foreground; onResume subscribes
        // again.
        controller.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeData();
    }

}
