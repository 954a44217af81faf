/*
 * Runs a device's first-time setup screen. On start it reads the device feed: it shows the label
 * from the first emission and keeps the latest device in a field. It then watches the view's name
 * and password input. Entries whose password passes the check mark the view busy and call
 * factorySetup with the key and value. On success it stores the key as the device's name prefix,
 * opens the success screen and finishes the activity. On failure it shows a generic error and
 * clears busy. stop() disposes the subscription made in start(), so start() must run first.
 */
package app.devicecontrol;

import app.module.DeviceModule;

import app.contract.FactorySetupPresenter;
import app.contract.FactorySetupView;

import provider.DeviceFeed;

import android.content.Context;
import android.util.Log;

import app.navigation.PasswordSetSuccessLauncher;
import app.navigation.ProxiPreferences;

import device.DeviceSubscriber;
import device.MessageType;

import io.dradetia.seed.R;

import util.KeyValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class DeviceSetupPresenter implements FactorySetupPresenter {

    FactorySetupView view;
    DeviceFeed repository;
    /**
     * Latest device from the feed, still null until the first emission arrives, which
     * onNameEntered checks.
     */
    DeviceModule device;
    String address;
    private Disposable subscription;
    Context context;

    public DeviceSetupPresenter(FactorySetupView view, String address) {
        this.view = view;
        this.repository = new DeviceSubscriber(address);
        this.context = view.getActivity();
        this.address = address;
    }

    @Override
    public void start() {
        bindDevice();
        observeNameInput();
    }

    @Override
    public void stop() {
        repository.stop();
        subscription.dispose();
    }

    /**
     * The take(1) subscription only fills in the label once and ends itself. The second
     * subscription keeps device current and is the one stop() disposes.
     */
    private void bindDevice() {
        repository.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDeviceName);
        subscription = repository.reload()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setDevice);
    }

    private void observeNameInput() {
        // The filter runs before doOnNext, so a rejected password shows its alert without the view
        // ever being marked busy.
        view.getNameInput()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isPasswordValid)
                .doOnNext(this::setBusy)
                .subscribe(this::onNameEntered);
    }

    private void showDeviceName(DeviceModule device) {
        view.setDeviceName(device.getLabel());
    }

    private void setDevice(DeviceModule device) {
        this.device = device;
    }

    private void setBusy(KeyValue keyValue) {
        view.setBusy(true);
    }

    private void onNameEntered(KeyValue value) {
        // Input can arrive before the feed has emitted a device. Busy was already set in doOnNext,
        // so it has to be cleared here.
        if (device == null) {
            Log.e("ContentValues", "saveNameAndPass: device is null!");
            showDefaultError();
            view.setBusy(false);
            return;
        }
        saveCredentials(value);
    }

    /**
     * Rejects a null password or one shorter than eight characters. For example, a 7-character
     * value shows the warning and is dropped, while an 8-character value passes.
     */
    private boolean isPasswordValid(KeyValue value) {
        if (value.getValue() == null || value.getValue().length() < 8) {
            showMessage(R.string.pass_setup_wrong_pass_title, R.string.pass_setup_wrong_pass_message);
            return false;
        }
        return true;
    }

    private void saveCredentials(KeyValue value) {
        // Results come back on the main thread because both handlers update the view.
        device.factorySetup(value.getKey(), value.getValue())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onSetupSuccess(value), this::onSetupError);
    }

    private void onSetupSuccess(KeyValue value) {
        Log.d("ContentValues", "factorySetup: setup was succesfull for device: " + device.getLabel() + "(new name = " + value.getKey() + ") with mac = " + device.getName());
        // The key is saved as the name prefix for the device's getName value, and the same pair is
        // then handed to the success screen.
        ProxiPreferences.setDeviceNamePrefix(view.getActivity(), device.getName(), value.getKey());
        PasswordSetSuccessLauncher.openPasswordSetSuccess(view.getActivity(), value.getKey(), device.getName());
        view.setBusy(false);
        view.getActivity().finish();
    }

    private void onSetupError(Throwable err) {
        Log.e("ContentValues", "factorySetup: ", err);
        showDefaultError();
        view.setBusy(false);
    }

    private void showDefaultError() {
        showMessage(R.string.label_error, R.string.message_generic_error);
    }

    /**
     * The first resource id is resolved to a string through the context, and the second is passed
     * on as an int. Both go to a warning alert with the error icon.
     */
    private void showMessage(int message, int title) {
        view.showAlert(R.drawable.ic_error_outline_black_24px, context.getString(message), title, MessageType.WARNING);
    }

}
