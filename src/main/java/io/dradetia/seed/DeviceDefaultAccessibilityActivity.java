/*
 * Shows a device's access choice, public or private, with a Next button. On Next, the choice is
 * written to the device only if it differs from what the device reported, and then the main screen
 * opens. onResume attaches the two item click listeners and takes one device from the
 * DeviceSubscriber built for the intent's id, and onPause stops the subscriber. Item clicks change
 * only the local selection in accessMode, while deviceAccessMode keeps the device's reported mode
 * for the comparison. Back presses are ignored.
 */
package io.dradetia.seed;

import app.module.DeviceModule;

import device.DeviceSubscriber;
import device.MessageType;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.device.DeviceType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.navigation.DeviceDefaultAccessibilityNavigation;
import app.navigation.MainNavigation;
import app.navigation.StatusBarStyler;

import io.dradetia.seed.ui.view.DoubleVerticalTextItemView;
import io.dradetia.seed.ui.view.NotificationAlertView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DeviceDefaultAccessibilityActivity extends AppCompatActivity {

    private String deviceName;
    private String deviceId;

    private DeviceModule device;
    private DeviceSubscriber deviceStore;
    /**
     * Selected mode before any load. It is replaced by the device's mode once the device loads.
     */
    private int accessMode = 1;
    /**
     * -1 means no device state has been read yet. onDeviceLoaded sets it to MODE_PUBLIC or
     * MODE_PRIVATE.
     */
    private int deviceAccessMode = -1;

    private final int MODE_PUBLIC = 0;
    private final int MODE_PRIVATE = 1;

    /**
     * Found in setupViews rather than bound by annotation, and given their click listeners in
     * onResume.
     */
    private DoubleVerticalTextItemView privateAccessView;
    private DoubleVerticalTextItemView publicAccessView;

    @BindView(2131296455)
    NotificationAlertView mNotificationAlertView;

    @BindView(2131296454)
    ProgressBar mProgress;

    @BindView(2131296453)
    TextView mToolbarTitle;

    @BindView(2131296449)
    Button mButton;

    /**
     * While a write runs, the spinner is visible, the Next button is disabled and the button shows
     * the other label.
     */
    private void setLoading(boolean loading) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        mButton.setEnabled(!loading);
        mButton.setText(loading ? 2131755063 : 2131755060);
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(2131296452);

        privateAccessView = findViewById(2131296450);
        publicAccessView = findViewById(2131296451);

        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), 2131100317));

        setSupportActionBar(toolbar);
    }

    private void readIntentExtras() {
        deviceName = getIntent().getStringExtra(DeviceDefaultAccessibilityNavigation.extraName);
        deviceId = getIntent().getStringExtra(DeviceDefaultAccessibilityNavigation.extraMacAddress);
    }

    /**
     * A tap only changes the local selection; nothing is sent until Next.
     */
    private View.OnClickListener privateClickListener = (v) -> this.onPrivateClick(v);

    private void onPrivateClick(View view) {
        setAccessMode(MODE_PRIVATE);
    }

    private View.OnClickListener publicClickListener = (v) -> this.onPublicClick(v);

    private void onPublicClick(View view) {
        setAccessMode(MODE_PUBLIC);
    }

    /**
     * Sets deviceAccessMode and the selection together, so an earlier tap is overwritten on each
     * load, including the one each resume starts.
     */
    private void onDeviceLoaded(DeviceModule device) {
        this.device = device;
        setAccessMode(
                deviceAccessMode = device.getAccessState().equals(DeviceType.PUBLIC) ?
                        MODE_PUBLIC :
                        MODE_PRIVATE
        );
    }

    private void loadDevice() {
        deviceStore.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((device) -> onDeviceLoaded(device));
    }

    /**
     * The selection is kept, so the user can press Next again.
     */
    private void onNextError(Throwable t) {
        setLoading(false);
        showAlert(2131755099, 2131755098);
    }

    /**
     * Reached either after a successful write or directly when the selection did not change.
     */
    private void openNextScreen() {
        setLoading(false);
        MainNavigation.open(this, true);
    }

    private void setAccessMode(int mode) {
        accessMode = mode;
        boolean isPrivate = (mode == MODE_PRIVATE);
        privateAccessView.setSelectedItem(isPrivate);
        privateAccessView.setDescTextVisible(isPrivate);
        publicAccessView.setSelected(!isPrivate);
        publicAccessView.setDescTextVisible(!isPrivate);
    }

    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbarTitle.setText(deviceName);
            mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131100317));
        }
    }

    private void tintProgress() {
        mProgress.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, 2131100319), PorterDuff.Mode.SRC_IN);
    }

    private void showAlert(int titleResId, int messageResId) {
        mNotificationAlertView.showWithIcon(2131230903,
                getString(titleResId), messageResId, MessageType.WARNING)
                .show();
    }

    /**
     * Example: the device reported public (deviceAccessMode 0) and the user tapped private
     * (accessMode 1). The values differ, so setPrivateAccessState runs and the main screen opens
     * only if it succeeds. Had public stayed selected, no call would be made.
     */
    @OnClick(2131296449)
    void clickNext() {

        // No device loaded yet, so loading restarts and the press is reported as failed instead of
        // sending anything.
        if (device == null) {
            deviceStore.stop();
            loadDevice();
            onNextError(new DeviceUnavailableException());
            return;
        }
        // Loading is turned on even on the no-change path; openNextScreen turns it off straight
        // away.
        setLoading(true);
        if (deviceAccessMode == accessMode) {
            openNextScreen();
            return;
        }

        Completable task = (accessMode == MODE_PRIVATE) ?
                device.setPrivateAccessState() :
                device.setPublicAccessState();

        task.observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> this.openNextScreen(), (error) -> this.onNextError(error));

    }

    /**
     * Left empty, so pressing back does not leave this screen. onOptionsItemSelected also routes
     * the home item here.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492897);

        StatusBarStyler.setupEdgeToEdge(this, 2131296865);

        ButterKnife.bind(this);

        // setupViews runs before setupToolbar because it installs the toolbar as the action bar
        // that setupToolbar configures.
        setupViews();
        readIntentExtras();
        setupToolbar();
        deviceStore = new DeviceSubscriber(deviceId);

        tintProgress();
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
        deviceStore.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here, not in onCreate, before loadDevice fetches the device's
        // current state for clickNext to compare against.
        privateAccessView.setOnClickListener(privateClickListener);
        publicAccessView.setOnClickListener(publicClickListener);
        loadDevice();
    }
}
