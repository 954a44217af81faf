/*
 * Lifecycle calls for observing, releasing and refreshing devices, the enable state and a
 * permission-result hook, then per-row actions. Clicks are keyed by device address, while commands
 * take the row's own view state plus the new value, such as a channel index, lightness, kettle
 * temperature with keep-warm, HSL colour, shade position or move state.
 */
package app.contract;

import android.view.View;

import app.device.CalibrationState;
import app.viewstate.BulbRgbViewState;
import app.viewstate.KettleViewState;
import app.viewstate.LightViewState;
import app.viewstate.MultiChannelViewState;
import app.viewstate.PlugViewState;
import app.viewstate.ShadeViewState;

/**
 * The device list's presenter as the main screen and its rows see it. onClick handles the
 * drawer entries.
 */
public interface ItemListener extends View.OnClickListener {

    void startObserving();

    void release();

    void refreshDevices();

    void setEnabledState(boolean enabled);

    void disableIfEnabled();

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onItemClicked(String address);

    void onItemSettingsClicked(String address);

    void togglePlug(PlugViewState item);

    void onPowerToggled(MultiChannelViewState item, int channelIndex);

    void setLightness(LightViewState item, int lightness);

    void toggleLight(LightViewState item);

    void setKettleTemperature(KettleViewState item, int temperature, boolean keepWarm);

    void setBulbColor(BulbRgbViewState item, double[] hsl);

    void toggleBulb(BulbRgbViewState item);

    void onPositionSelected(ShadeViewState item, int position);

    void onMoveRequested(ShadeViewState item, CalibrationState action);
}
