/*
 * Binds DeviceDefaultAccessibilityActivity's alert, spinner, Next button and title fields to views
 * in the given root. It sends Next clicks to clickNext through SafeClickListener. The button view
 * is kept so unbind can remove its listener. unbind clears the target first and throws
 * IllegalStateException if called again.
 */
package io.dradetia.seed;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.ui.view.NotificationAlertView;

public class DeviceDefaultAccessibilityActivity_ViewBinding implements Unbinder {
    private DeviceDefaultAccessibilityActivity target;

    /**
     * Held only so unbind can detach the click listener.
     */
    private View nextButtonView;

    public DeviceDefaultAccessibilityActivity_ViewBinding(final DeviceDefaultAccessibilityActivity
                                                                  target, View source) {
        this.target = target;

        View view;
        target.mNotificationAlertView = Utils.findRequiredViewAsType(source, R.id.default_access_alert, "field 'mNotificationAlertView'",
                NotificationAlertView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.default_access_progress, "field 'mProgress'",
                ProgressBar.class);
        // The view is looked up once and then cast because it backs both the mButton field and the
        // clickNext binding.
        view = Utils.findRequiredView(source, R.id.default_access_next, "field 'mButton' and method 'clickNext'");
        target.mButton = Utils.castView(view, R.id.default_access_next, "field 'mButton'",
                Button.class);
        nextButtonView = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickNext();
            }
        });
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.default_access_title, "field 'mToolbarTitle'",
                TextView.class);
    }

    /**
     * Afterward the activity's bound fields are null and the button's listener no longer
     * references the activity.
     */
    @Override
    public void unbind() {
        DeviceDefaultAccessibilityActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNotificationAlertView = null;
        target.mProgress = null;
        target.mButton = null;
        target.mToolbarTitle = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
