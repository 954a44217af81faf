/*
 * Screen callbacks for highlight configuration: per-config selection and colour, loading and
 * saving indicators, the channel switch and message dialogs by string resource.
 */
package app.contract;

import android.app.Activity;

import app.settings.HighlightConfig;

/**
 * The configuration screen as HighlightPresenter drives it.
 */
public interface ConfigurationView {

    void setLoading(boolean loading);

    void setConfigSelected(HighlightConfig config, boolean selected);

    void setSaving(boolean saving);

    void setChannelActive(boolean active);

    void setConfigColor(HighlightConfig config, double[] hsl);

    void showMessage(int titleRes, int messageRes);

    Activity getActivity();
}
