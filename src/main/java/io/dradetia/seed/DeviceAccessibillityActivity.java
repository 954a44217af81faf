/*
 * Lets the user switch a device between public and private access and edit its public name. On
 * resume it attaches the focus listener and takes one device from the DeviceSubscriber that
 * onCreate builds for the id read from the intent. On pause it detaches the listener and stops the
 * subscriber. A click on an access item updates the selection at once. changeAccess then runs the
 * matching Completable and either confirms the requested mode or selects the other one on error. A
 * name change is sent when the name field loses focus. While no device has loaded, both actions
 * restart loading and go straight to their error handler.
 */
package io.dradetia.seed;

import app.module.ChannelModule;
import app.module.DeviceModule;
import app.module.OutputModule;

import device.DeviceSubscriber;
import device.MessageType;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.device.DeviceType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.navigation.DeviceAccessibilityNavigation;
import app.navigation.StatusBarStyler;
import app.navigation.UserGroupTypesLauncher;

import io.dradetia.seed.ui.view.DoubleVerticalTextItemView;
import io.dradetia.seed.ui.view.MenuItemView;
import io.dradetia.seed.ui.view.NotificationAlertView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DeviceAccessibillityActivity extends AppCompatActivity {

    /**
     * MAC address from the intent extras. It is passed to DeviceSubscriber in onCreate and to the
     * user-group screen in clickShare.
     */
    private String deviceId;

    private String deviceName;

    /**
     * Null until the first reload emits. Every action that talks to the device checks it first and
     * reloads if it is still missing.
     */
    private DeviceModule device;
    private DeviceSubscriber deviceStore;
    /**
     * Mode currently shown as selected, either MODE_PUBLIC or MODE_PRIVATE. The click handlers
     * compare against it so a tap on the item already selected does nothing.
     */
    private int accessMode;
    /**
     * Mode asked for by the latest changeAccess call. Both result handlers read it to decide which
     * item ends up selected.
     */
    private int pendingAccessMode;
    private String deviceKey;

    private String logTag = DeviceAccessibillityActivity.class.getSimpleName();

    private final int MODE_PUBLIC = 0;
    private final int MODE_PRIVATE = 1;


    @BindView(2131296470)
    Toolbar mToolbar;

    @BindView(2131296471)
    ProgressBar mProgress;

    @BindView(2131296467)
    DoubleVerticalTextItemView mPublicAccess;

    @BindView(2131296466)
    DoubleVerticalTextItemView mPrivateAccess;

    @BindView(2131296465)
    NotificationAlertView mNotificationAlertView;

    @BindView(2131296469)
    MenuItemView mShareBtn;

    @BindView(2131296468)
    EditText mPublicNameEt;

    @BindView(2131296472)
    TextView mToolbarTitle;

    /**
     * Held in a field so onResume can attach the same listener instance again after onPause
     * removed it.
     */
    private View.OnFocusChangeListener focusListener = (v, hasFocus) -> this.onNameFocusChanged(v, hasFocus);

    private void showAlert(int titleResId, int messageResId) {
        mNotificationAlertView.showWithIcon(2131230903,
                getString(titleResId), messageResId, MessageType.WARNING)
                .show();
    }


    /**
     * Clears both selections and descriptions and puts the intent's name into the field. It runs
     * in onCreate, before any device has loaded.
     */
    private void resetViews() {
        mPrivateAccess.setSelectedItem(false);
        mPrivateAccess.setDescTextVisible(false);
        mPublicAccess.setSelected(false);
        mPublicAccess.setDescTextVisible(false);
        mPublicNameEt.setText(deviceName);
    }


    /**
     * While a request runs, the spinner is shown and both access items are disabled and drawn at
     * half opacity. The name field stays editable.
     */
    private void setLoading(boolean loading) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

        mPrivateAccess.setEnabled(!loading);
        mPrivateAccess.setAlpha(loading ? 0.5f : 1f);

        mPublicAccess.setEnabled(!loading);
        mPublicAccess.setAlpha(loading ? 0.5f : 1f);
    }

    private void readIntentExtras() {
        deviceId = getIntent().getStringExtra(DeviceAccessibilityNavigation.extraMacAddress);
        deviceName = getIntent().getStringExtra(DeviceAccessibilityNavigation.extraName);
    }

    // Saves the public name once the field loses focus
    private void onNameFocusChanged(View view, boolean focused) {
        // Only losing focus sends the name. With no device loaded, the subscriber is restarted and
        // the change is treated as failed, so the typed text stays in the field but is not sent.
        if (!focused) {
            if (device == null) {
                deviceStore.stop();
                loadDevice();
                onChangeNameError(new DeviceUnavailableException());
                return;
            }

            // Both result handlers clear loading, and observeOn delivers them on the main thread.
            setLoading(true);
            device.changeName(mPublicNameEt.getText().toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> this.onChangeNameSuccess(), (error) -> this.onChangeNameError(error));
        }
    }

    /**
     * Runs on the main thread for the first emission of each reload. Any access state other than
     * DeviceType.PUBLIC is shown as private.
     */
    private void onDeviceLoaded(DeviceModule device) {
        this.device = device;
        deviceKey = device.getLabel();
        updateAccessMode(device.getAccessState().equals(DeviceType.PUBLIC) ? MODE_PUBLIC : MODE_PRIVATE);
    }

    /**
     * take(1) ends the stream after the first device, so each call leads to at most one
     * onDeviceLoaded.
     */
    private void loadDevice() {
        deviceStore.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((device) -> onDeviceLoaded(device));
    }

    /**
     * Only logs the failure. The field keeps whatever text was typed.
     */
    private void onChangeNameError(Throwable t) {
        setLoading(false);
        Log.e(logTag, "onChangeNameError" + t);
    }

    private void onChangeNameSuccess() {
        setLoading(false);
    }

    /**
     * Selects the mode opposite to the one requested, which is the mode shown before the click,
     * because the click handlers only request the mode that is not already selected. Example:
     * public is shown, the user taps private, the call fails, and public is selected again.
     */
    private void onAccessChangeError(Throwable t) {
        setLoading(false);
        showAlert(2131755099, 2131755098);
        updateAccessMode(pendingAccessMode == MODE_PRIVATE ? MODE_PUBLIC : MODE_PRIVATE);
    }

    /**
     * Re-applies the requested mode, which the click handler already showed before the device
     * answered.
     */
    private void onAccessChangeSuccess() {
        setLoading(false);
        updateAccessMode(pendingAccessMode);
    }

    /**
     * Keeps accessMode and the selection and description state of both items in step, so only one
     * item shows as selected.
     */
    private void updateAccessMode(int mode) {
        accessMode = mode;
        boolean isPrivate = (mode == MODE_PRIVATE);
        mPrivateAccess.setSelectedItem(isPrivate);
        mPrivateAccess.setDescTextVisible(isPrivate);
        mPublicAccess.setSelected(!isPrivate);
        mPublicAccess.setDescTextVisible(!isPrivate);
    }

    private void changeAccess(int mode) {
        // Set before the device check and before subscribing, so every result handler reads this
        // request's mode.
        pendingAccessMode = mode;
        // With no loaded device, restarts the subscriber and fails the request, which undoes the
        // selection the click handler already showed.
        if (device == null) {
            deviceStore.stop();
            loadDevice();
            onAccessChangeError(new DeviceUnavailableException());
            return;
        }
        setLoading(true);
        // Only MODE_PRIVATE chooses the private call; any other value goes public.
        Completable task = (mode == MODE_PRIVATE) ?
                device.setPrivateAccessState() :
                device.setPublicAccessState();

        task.observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> this.onAccessChangeSuccess(), (error) -> this.onAccessChangeError(error));

    }

    /**
     * Needs the bound toolbar views and deviceName, so onCreate calls it after ButterKnife.bind
     * and readIntentExtras.
     */
    private void setupToolbar() {
        mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), 2131100317));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbarTitle.setText(deviceName);
            mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131100317));
        }
    }

    private void tintProgress() {
        mProgress.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, 2131100319), PorterDuff.Mode.SRC_IN);
    }


    /**
     * The selection changes at once, before the device answers. changeAccess later confirms it or
     * switches back.
     */
    @OnClick(2131296466)
    void clickPrivate() {
        if (accessMode != MODE_PRIVATE) {
            updateAccessMode(MODE_PRIVATE);
            changeAccess(MODE_PRIVATE);
        }
    }

    @OnClick(2131296467)
    void clickPublic() {
        if (accessMode != MODE_PUBLIC) {
            updateAccessMode(MODE_PUBLIC);
            changeAccess(MODE_PUBLIC);
        }
    }

    /**
     * Opens the user-group screen for this device with the share.mode argument, whether or not a
     * device has loaded.
     */
    @OnClick(2131296469)
    void clickShare() {
        // The channel counts are read here but their values are not used
        if (!(device instanceof OutputModule) || ((OutputModule) device).getChannelCount() <= 1) {
            if (device instanceof ChannelModule) {
                ChannelModule channel = (ChannelModule) device;
                channel.getChannelCount();
            }
        }
        UserGroupTypesLauncher.openUserGroupTypes(this, deviceName, deviceId, "share.mode");
    }


    @Override
    public void onBackPressed() {
        // A first press only takes focus off the name field, which fires the focus listener and
        // sends the name. A second press leaves the screen.
        if (mPublicNameEt.hasFocus()) {
            mPublicNameEt.clearFocus();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before readIntentExtras feeds resetViews and setupToolbar. deviceStore
        // is created last, from the intent's device id, and loading waits for onResume.
        super.onCreate(savedInstanceState);
        setContentView(2131492899);

        StatusBarStyler.setupEdgeToEdge(this, 2131296865);

        ButterKnife.bind(this);
        readIntentExtras();
        resetViews();
        setupToolbar();
        tintProgress();
        deviceStore = new DeviceSubscriber(deviceId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also clears focus from the name
        // field first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The listener is removed first so that a focus change while paused does not send a name.
        mPublicNameEt.setOnFocusChangeListener(null);
        deviceStore.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so the device and its access mode are refreshed after coming
        // back from another screen.
        super.onResume();
        mPublicNameEt.setOnFocusChangeListener(focusListener);
        loadDevice();
    }
}
