/*
 * Wires FactoryResetActivity's six view fields to views inside the given root, finding each by
 * resource id and declared type, and sends reset-button clicks to clickNext through a
 * SafeClickListener. unbind clears those fields and the click listener, and a second call throws
 * IllegalStateException.
 */
package io.dradetia.seed.ui;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.NotificationAlertView;

public class FactoryResetActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as cleared.
     */
    private FactoryResetActivity target;
    /**
     * Kept so unbind can detach the click listener.
     */
    private View buttonView;

    public FactoryResetActivity_ViewBinding(FactoryResetActivity target, View source) {
        this.target = target;
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
        target.mNotificationAlertView = Utils.findRequiredViewAsType(source, R.id.factory_reset_alert, "field 'mNotificationAlertView'", NotificationAlertView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.factory_reset_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.factory_reset_progress, "field 'mProgress'", ProgressBar.class);
        // Looked up first and cast afterwards because the same view also receives the click
        // listener.
        View view = Utils.findRequiredView(source, R.id.factory_reset_button, "field 'mButton' and method 'clickNext'");
        target.mButton = Utils.castView(view, R.id.factory_reset_button, "field 'mButton'", Button.class);
        this.buttonView = view;
        view.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                target.clickNext();
            }
        });
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FactoryResetActivity target = this.target;
        // Reading target into a local lets the field be cleared while the activity's views are
        // still nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditText = null;
        target.mNotificationAlertView = null;
        target.mToolbar = null;
        target.mProgress = null;
        target.mButton = null;
        target.mToolbarTitle = null;

        // Removing the listener stops later clicks from reaching the activity.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
