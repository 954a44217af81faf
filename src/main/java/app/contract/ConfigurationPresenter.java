package app.contract;

import app.settings.HighlightConfig;

/**
 * What the configuration screen calls on its presenter.
 */
public interface ConfigurationPresenter {

    void start();

    void stop();

    void onItemClicked(HighlightConfig config);

    void onColorPicked(double[] hsl);

    void onButtonClicked();

    void onSwitchChanged(boolean active);
}
