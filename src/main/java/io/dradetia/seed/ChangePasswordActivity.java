/*
 * Runs a form that sets a new password for one user slot on a device; the slot, the device id and
 * the toolbar title come from the launching intent. A DeviceSubscriber built in onCreate supplies
 * the DeviceModule. Each onResume takes its first value onto the main thread, and onPause stops
 * it. A button press checks the admin password and the new password's length, sends
 * changePassword, and on success stores a per-device preference flag for the guest or user role
 * before closing. Every failure ends in a warning alert with loading turned off.
 */
package io.dradetia.seed;

import device.DeviceSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import device.MessageType;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.module.DeviceModule;

import app.navigation.ProxiPreferences;
import app.navigation.ChangePasswordNavigation;
import app.navigation.StatusBarStyler;

import app.user.UserSlot;

import io.dradetia.seed.ui.view.NotificationAlertView;

/**
 * Changes a device user-slot password. The admin password is checked with
 * device.isValidAdminPassword before the request is sent.
 */
public class ChangePasswordActivity extends androidx.appcompat.app.AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.adminPasswordEditText)
    EditText mAdminPasswordEditText;
    @BindView(R.id.button)
    Button mButton;
    @BindView(R.id.hint)
    TextView mHint;
    @BindView(R.id.newPassEditText)
    EditText mNewPassEditText;
    @BindView(R.id.action_progress)
    ProgressBar mProgress;
    @BindView(R.id.adminPassword)
    TextView mAdminPassword;
    @BindView(R.id.newPassTitle)
    TextView mNewPassTitle;
    @BindView(R.id.notification_alert_view)
    NotificationAlertView mNotificationAlertView;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    private DeviceSubscriber deviceStore;
    private String deviceId;
    private DeviceModule device;
    /**
     * Holds the slot number, which is cast to a byte when the request is sent.
     */
    private int userId;
    private String title;

    private void readIntentExtras() {
        // Falls back to 0 when the extra is absent.
        userId = getIntent().getIntExtra(ChangePasswordNavigation.extraUserId, 0);
        deviceId = getIntent().getStringExtra(ChangePasswordNavigation.extraMacAddress);
        title = getIntent().getStringExtra(ChangePasswordNavigation.extraName);
    }

    private void setDevice(DeviceModule value) {
        device = value;
    }

    /**
     * device stays null until reload() delivers a value.
     */
    private void loadDevice() {
        deviceStore.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setDevice);
    }

    /**
     * The error is not inspected: any failure, including a missing device, shows the same
     * authentication-failed alert.
     */
    private void onChangeFailed(Throwable err) {
        setLoading(false);
        showAlert(R.string.connect_device_mini_authentication_failed_msg, R.string.connect_device_auth_failed_title);
    }

    private void onChangeSucceeded() {
        setLoading(false);

        // Only the guest and user roles record a per-device flag; any other user id just finishes.
        if (userId == ChangePasswordNavigation.GUEST_ROLE) {
            ProxiPreferences.setGuestPass(getApplicationContext(), deviceId, true);
        } else if (userId == ChangePasswordNavigation.USER_ROLE) {
            ProxiPreferences.setFamilyPass(getApplicationContext(), deviceId, true);
        }
        finish();
    }

    private void setupToolbar() {
        mToolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbarTitle.setText(title);
            mToolbarTitle.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
    }

    private void tintProgressBar() {
        mProgress
            .getIndeterminateDrawable()
            .setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
    }

    private void setupTexts() {
        mAdminPassword.setText(R.string.connect_device_admin_password);
        mNewPassTitle.setText(R.string.connect_device_guest_new_password_title);
        mHint.setText(R.string.connect_device_guest_new_password_hint);
        mButton.setText(R.string.connect_device_save_new_password_button);
    }

    /**
     * Only the title is resolved to text here; the message goes to the alert view as a resource
     * id.
     */
    private void showAlert(int message, int title) {
        mNotificationAlertView
            .showWithIcon(R.drawable.ic_notification_warning, getString(title), message, MessageType.WARNING)
            .show();
    }

    private boolean validateInputs(String newPass) {
        // The admin check runs first, so a wrong admin password together with a short new one
        // shows only the incorrect-password alert.
        if (!device.isValidAdminPassword(mAdminPasswordEditText.getText().toString().trim())) {
            showAlert(R.string.connect_device_possword_help, R.string.connect_device_incorrect_password_title);
            return false;
        }
        // Counts the trimmed text, so " 1234567 " has 7 characters and is rejected.
        if (newPass.length() < 8) {
            showAlert(R.string.connect_device_possword_help, R.string.connect_device_short_password_title);
            return false;
        }
        return true;
    }

    public void setLoading(boolean value) {
        mProgress.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        // The button is disabled and relabelled while a request runs, so it cannot send a second
        // one.
        mButton.setEnabled(!value);
        mButton.setText(value ? R.string.processing :
            R.string.connect_device_save_new_password_button);
    }

    /**
     * With no device loaded, the subscription is restarted and the press fails at once, so the
     * user must tap again after a value arrives.
     */
    @OnClick
    void clickButton() {
        if (device == null) {
            deviceStore.stop();
            loadDevice();
            onChangeFailed(new DeviceUnavailableException());
            return;
        }
        // Loading starts before validation; a failed check turns it off again in the else branch.
        setLoading(true);
        String newPass = mNewPassEditText.getText().toString().trim();

        if (validateInputs(newPass)) {
            // The int slot is narrowed to a byte, so values outside -128 to 127 wrap; for example,
            // 300 becomes 44.
            device
                .changePassword(UserSlot.Companion.fromByte((byte) userId), newPass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChangeSucceeded, this::onChangeFailed);
        } else {
            setLoading(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        StatusBarStyler.setupEdgeToEdge(this, R.id.main_container);
        // Views must be bound before setupTexts and the toolbar and progress setup below use them.
        ButterKnife.bind(this);

        setupTexts();
        // Must come before setupToolbar, which shows title, and before the DeviceSubscriber, which
        // needs deviceId.
        readIntentExtras();
        setupToolbar();
        tintProgressBar();
        deviceStore = new DeviceSubscriber(deviceId);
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
        // Stops the store before the activity pauses; onResume loads the device again.
        deviceStore.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDevice();
    }

}
