/*
 * Edits one module's highlight and channel settings on a device. start() shows loading and
 * subscribes to the device feed. Each emitted device is stored and asked for the module's
 * attribute, plus ACTIVE_CHANNELS when the binding's state is active. Read results preselect the
 * matching config or set the channel switch, and the first result ends the feed subscription.
 * Clicks, color picks and switch changes are only stored until the save button. The save button
 * writes them through the spectrum calls or saveSettings and closes the screen on success. Any
 * failure clears loading or saving and shows a generic error.
 */
package app.devicecontrol;

import app.module.DeviceModule;
import app.module.SpectrumModule;

import app.device.model.AttributeType;
import app.device.model.SourceKind;

import app.settings.HighlightConfig;
import app.settings.ModuleBinding;
import app.settings.ModuleState;

import app.contract.ConfigurationPresenter;
import app.contract.ConfigurationView;

import provider.DeviceFeed;

import android.util.Log;
import android.util.Pair;

import device.DeviceSubscriber;

import io.dradetia.seed.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class HighlightPresenter implements ConfigurationPresenter {

    private static final String logTag = "n";

    /**
     * All-zero, three-component color. It is sent when nothing was picked, and it is compared
     * against the device spectrum to treat an unset color as EMPTY.
     */
    private static final double[] defaultColor = new double[]{0, 0, 0};

    ConfigurationView view;
    DeviceModule state;
    HighlightConfig selected;
    /**
     * Null until the switch changes or the channel state is read. ACTIVE_CHANNELS is only written
     * when it is non-null.
     */
    Boolean channelActive = null;
    Disposable subscription;
    /**
     * Color picked by the user or read from the device. While it is null, defaultColor is sent
     * instead.
     */
    double[] color;

    DeviceFeed repository;
    ModuleBinding config;

    public HighlightPresenter(ConfigurationView view, String macAddress, ModuleBinding binding) {
        this.view = view;
        this.repository = new DeviceSubscriber(macAddress);
        this.config = binding;
    }

    @Override
    public void start() {
        view.setLoading(true);
        subscription = repository.reload()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStateLoaded, this::onLoadFailed);
    }

    @Override
    public void stop() {
        repository.stop();
        if(subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void onItemClicked(HighlightConfig config) {
        if (view != null) {
            if (selected != null) {
                view.setConfigSelected(selected, false);
            }
            view.setConfigSelected(config, true);
        }
        selected = config;
    }

    @Override
    public void onColorPicked(double[] colorValues) {
        this.color = colorValues;
    }

    @Override
    public void onSwitchChanged(boolean active) {
        channelActive = active;
    }

    @Override
    public void onButtonClicked() {
        List<Pair<AttributeType, Byte>> pairList = new ArrayList<>();
        if (selected != null) {
            switch (selected.getMode()) {
                case DEFAULT:
                    // Only DEFAULT writes its flags through saveSettings.
                    pairList.add(Pair.create(config.getModule(), selected.getFlags()));
                    break;
                case HIGHLIGHT_COLOR:
                    view.setSaving(true);
                    ((SpectrumModule) state).setSpectrumValues(color == null ? defaultColor : color)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::closeScreen, this::onSaveFailed);
                    break;
                case HIGHLIGHT_OFF:
                    view.setSaving(true);
                    ((SpectrumModule) state).resetSpectrum()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::closeScreen, this::onHighlightOffFailed);
                    break;
            }
        }
        if (hasActiveChannels() && channelActive != null) {
            // Sends 3 (bits 0 and 1 set) when the switch is on and 1 (only bit 0 set) when it is
            // off.
            int value = 3;
            if (!channelActive) {
                value = 0x01;
            }
            pairList.add(Pair.create(AttributeType.ACTIVE_CHANNELS, (byte) value));
        }
        // Skipped when nothing was collected. For example, HIGHLIGHT_OFF with the switch untouched
        // leaves only the spectrum write, whose success closes the screen.
        if (!pairList.isEmpty()) {
            view.setSaving(true);
            state.saveSettings(pairList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::closeScreen, this::onColorFailed);
        }
    }

    /**
     * Gates both reading and writing of ACTIVE_CHANNELS on the binding's module state.
     */
    private boolean hasActiveChannels() {
        return config.getState().isActive();
    }

    private void onLoadFailed(Throwable err) {
        view.setLoading(false);
        showError(err);
    }

    private void onSaveFailed(Throwable err) {
        view.setSaving(false);
        showError(err);
    }

    private void onHighlightOffFailed(Throwable err) {
        view.setSaving(false);
        showError(err);
    }

    private void onColorFailed(Throwable err) {
        view.setSaving(false);
        showError(err);
    }

    private void onStateLoaded(DeviceModule state) {
        this.state = state;
        fetchState();
    }

    private void fetchState() {
        // Each pair that readSettings returns is handled separately by onItemSelected.
        List<AttributeType> attributes = new ArrayList<>();
        attributes.add(config.getModule());
        if(hasActiveChannels()) {
            attributes.add(AttributeType.ACTIVE_CHANNELS);
        }
        state.readSettings(attributes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemSelected, this::onLoadFailed);
    }

    private void onItemSelected(Pair<AttributeType, Byte> pair) {
        view.setLoading(false);
        if (pair.first.equals(config.getModule())) {
            // A COLOR highlight whose color is all zeros is shown as EMPTY
            if (pair.first == AttributeType.HIGHLIGHT && pair.second == SourceKind.COLOR.getValue() && Arrays.equals(((SpectrumModule) state).getSpectrumValues(), defaultColor)) {
                applySelection(SourceKind.EMPTY.getValue());
            } else {
                applySelection(pair.second);
            }
        } else if (pair.first.equals(AttributeType.ACTIVE_CHANNELS)) {
            applyChannelState(pair.second);
        }
        // Ends the reload subscription after the first attribute arrives, so later reloads no
        // longer replace state or fetch again. stop() may have ended and cleared it already.
        if (subscription != null) subscription.dispose();
    }

    private void applyChannelState(byte state) {
        // Channels are counted from 1. For example, channel 2 with state 3 (binary 11) shifts
        // right by one to 1, so it is active. With state 1 the shift gives 0, so it is inactive.
        int channel = config.getState().getChannelIndex();
        // The bit at position (channel - 1) marks this channel as active
        boolean isActive = ((state >> (channel - 1)) & 1) != 0;
        Log.d(logTag, "checkChannelState: selected=" + isActive);
        view.setChannelActive(isActive);
        channelActive = isActive;
    }

    /**
     * Returns at once if a config is already selected, so a read result never overrides an earlier
     * click or match. Otherwise every config whose flags equal code is clicked in turn, so the
     * last match stays selected. For a HIGHLIGHT module, a matching HIGHLIGHT_COLOR config takes
     * the device's current spectrum as its color.
     */
    private void applySelection(byte code) {
        if (selected != null) {
            return;
        }
        for (HighlightConfig config : config.getState().getConfigs()) {
            if (config.getFlags() == code) {
                if (this.config.getState() == ModuleState.HIGHLIGHT && config.getMode() == HighlightConfig.HighlightMode.HIGHLIGHT_COLOR) {
                    color = ((SpectrumModule) state).getSpectrumValues();
                    view.setConfigColor(config, color);
                }
                onItemClicked(config);
            }
        }
    }

    private void showError(Throwable throwable) {
        // Every failure shows the same generic message, whatever the throwable.
        view.showMessage(R.string.label_error, R.string.message_generic_error);
    }

    private void closeScreen() {
        // Saving is cleared before the activity finishes and the screen closes.
        view.setSaving(false);
        view.getActivity().finish();
    }
}
