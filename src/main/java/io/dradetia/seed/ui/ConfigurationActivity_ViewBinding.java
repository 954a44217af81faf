/*
 * Wires ConfigurationActivity's view fields and listeners to views inside the given root. Each
 * field is found by its resource id and cast to its declared type; the connection switch forwards
 * checked changes to onSwitchChanged, and the set-highlight button forwards clicks to
 * onButtonClicked through a SafeClickListener. unbind reverses all of this, clearing the fields
 * and both listeners, and a second call throws.
 */
package io.dradetia.seed.ui;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.NotificationAlertView;

public class ConfigurationActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private ConfigurationActivity target;
    /**
     * Kept so unbind can detach the checked-change listener from the switch.
     */
    private View switchView;

    /**
     * Kept so unbind can detach the click listener from the button.
     */
    private View buttonView;

    public ConfigurationActivity_ViewBinding(ConfigurationActivity target, View source) {
        this.target = target;
        target.mToolbarProgress = Utils.findRequiredViewAsType(source,
                R.id.toolbar_progress, "field 'mToolbarProgress'", ProgressBar.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.config_toolbar,
                "field 'mToolbar'", Toolbar.class);
        // The switch is looked up and cast in two steps because the same view also needs a
        // listener; the description string names both the field and the method in any lookup
        // error.
        View view = Utils.findRequiredView(source, R.id.switchConnected,
                "field 'mConnectedSwitch' and method 'onSwitchChanged'");
        target.mConnectedSwitch = Utils.castView(view, R.id.switchConnected,
                "field 'mConnectedSwitch'", Switch.class);
        this.switchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Also fires when setChannelActive changes the checked state, not only on
                        // user toggles.
                        target.onSwitchChanged(isChecked);
                    }
                });
        target.mConnectedContainer = Utils.findRequiredViewAsType(source,
                R.id.containerConnected, "field 'mConnectedContainer'", FrameLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv,
                "field 'mTitleTv'", TextView.class);
        target.mSubtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv,
                "field 'mSubtitleTv'", TextView.class);
        target.mMainContainer = Utils.findRequiredViewAsType(source,
                R.id.main_container, "field 'mMainContainer'", LinearLayout.class);
        target.mNotificationAlertView = Utils.findRequiredViewAsType(
                source, R.id.config_notification_alert, "field 'mNotificationAlertView'", NotificationAlertView.class);
        view = Utils.findRequiredView(source, R.id.button_set_highlight,
                "field 'mButton' and method 'onButtonClicked'");
        target.mButton = Utils.castView(view, R.id.button_set_highlight, "field 'mButton'",
                Button.class);
        this.buttonView = view;
        // Clicks reach onButtonClicked only through SafeClickListener's onSafeClick.
        view.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                target.onButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ConfigurationActivity target = this.target;
        // Reading target into a local first lets the method clear the field and still null out the
        // activity's views below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's references to the views of the bound layout.
        target.mToolbarProgress = null;
        target.mToolbar = null;
        target.mConnectedSwitch = null;
        target.mConnectedContainer = null;
        target.mTitleTv = null;
        target.mSubtitleTv = null;
        target.mMainContainer = null;
        target.mNotificationAlertView = null;
        target.mButton = null;

        ((CompoundButton) switchView).setOnCheckedChangeListener(null);
        switchView = null;
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
