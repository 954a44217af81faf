package app.contract;

import android.app.Activity;

import device.MessageType;

import io.reactivex.Observable;

import util.KeyValue;

/**
 * The factory setup screen as DeviceSetupPresenter drives it. getNameInput emits the entered
 * (name, password) pairs.
 */
public interface FactorySetupView {

    Observable<KeyValue> getNameInput();

    void setDeviceName(String name);

    void setBusy(boolean busy);

    void showAlert(int iconRes, String title, int messageRes, MessageType type);

    Activity getActivity();
}
