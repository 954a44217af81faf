package io.dradetia.seed.ui;

import app.ui.SafeClickListener;
import app.ui.ViewBinder;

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

/**
 * Binds ConfigurationActivity's views by id and wires the switch and button to the target's
 * handlers. Each quoted text names the field and handler bound to that view.
 */
public class ConfigurationActivity_ViewBinding implements Unbinder {

    private ConfigurationActivity target;
    private View switchView;

    private View buttonView;

    public ConfigurationActivity_ViewBinding(ConfigurationActivity target, View source) {
        this.target = target;
        target.mToolbarProgress = (ProgressBar) ViewBinder.findRequiredViewAsType(source,
                R.id.toolbar_progress, "field 'mToolbarProgress'", ProgressBar.class);
        target.mToolbar = (Toolbar) ViewBinder.findRequiredViewAsType(source, 2131296428,
                "field 'mToolbar'", Toolbar.class);
        View view = ViewBinder.findRequiredView(source, R.id.switchConnected,
                "field 'mConnectedSwitch' and method 'onSwitchChanged'");
        target.mConnectedSwitch = (Switch) ViewBinder.castView(view, R.id.switchConnected,
                "field 'mConnectedSwitch'", Switch.class);
        // switchView and buttonView keep the views that carry listeners.
        this.switchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Every checked change reaches onSwitchChanged, including ones set in
                        // code, not only user taps.
                        target.onSwitchChanged(isChecked);
                    }
                });
        target.mConnectedContainer = (FrameLayout) ViewBinder.findRequiredViewAsType(source,
                R.id.containerConnected, "field 'mConnectedContainer'", FrameLayout.class);
        target.mTitleTv = (TextView) ViewBinder.findRequiredViewAsType(source, R.id.title_tv,
                "field 'mTitleTv'", TextView.class);
        target.mSubtitleTv = (TextView) ViewBinder.findRequiredViewAsType(source, R.id.subtitle_tv,
                "field 'mSubtitleTv'", TextView.class);
        target.mMainContainer = (LinearLayout) ViewBinder.findRequiredViewAsType(source,
                R.id.main_container, "field 'mMainContainer'", LinearLayout.class);
        target.mNotificationAlertView = (NotificationAlertView) ViewBinder.findRequiredViewAsType(
                source, 2131296425, "field 'mNotificationAlertView'", NotificationAlertView.class);
        view = ViewBinder.findRequiredView(source, 2131296415,
                "field 'mButton' and method 'onButtonClicked'");
        target.mButton = (Button) ViewBinder.castView(view, 2131296415, "field 'mButton'",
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
}
