package app.contract;

import android.app.Activity;
import android.graphics.Bitmap;

import app.sharedmodule.PowerOrChannels;

import device.MessageType;

/**
 * The main screen as the device list's presenter drives it.
 */
public interface MainView {

    void publish(PowerOrChannels data);

    void showNotification(Bitmap icon, String title, int messageRes, MessageType type);

    void setEnabled(boolean demo);

    Activity getActivity();
}
