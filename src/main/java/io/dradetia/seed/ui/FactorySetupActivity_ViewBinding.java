/*
 * Wires FactorySetupActivity's nine view fields to views inside the given root, finding each by
 * resource id and declared type, and sends setup-button clicks to setNameAndPassword through a
 * SafeClickListener. unbind clears those fields and the click listener, and a second call throws
 * IllegalStateException. After unbind the activity's view fields are null, so its methods that
 * touch views must not run.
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

public class FactorySetupActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as cleared.
     */
    private FactorySetupActivity target;
    /**
     * Kept so unbind can detach the click listener from the setup button.
     */
    private View buttonView;

    public FactorySetupActivity_ViewBinding(FactorySetupActivity target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source,
                R.id.factory_setup_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mProgress = Utils.findRequiredViewAsType(source,
                R.id.factory_setup_progress, "field 'mProgress'", ProgressBar.class);
        target.mNameTitle = Utils.findRequiredViewAsType(source,
                R.id.nameTitle, "field 'mNameTitle'", TextView.class);
        target.mNameEditText = Utils.findRequiredViewAsType(source,
                R.id.nameEditText, "field 'mNameEditText'", EditText.class);
        target.mPassTitle = Utils.findRequiredViewAsType(source,
                R.id.passTitle, "field 'mPassTitle'", TextView.class);
        target.mPassEditText = Utils.findRequiredViewAsType(source,
                R.id.passEditText, "field 'mPassEditText'", EditText.class);
        target.mHint = Utils.findRequiredViewAsType(source,
                R.id.hint, "field 'mHint'", TextView.class);
        // Looked up first and cast afterwards because the same view also receives the click
        // listener; the description string names both the field and the method in any lookup
        // error.
        View view = Utils.findRequiredView(source, R.id.setup_button,
                "field 'mButton' and method 'setNameAndPassword'");
        target.mButton = Utils.castView(view, R.id.setup_button,
                "field 'mButton'", Button.class);
        this.buttonView = view;
        view.setOnClickListener(
                new SafeClickListener() {

                    @Override
                    public void onSafeClick(View v) {
                        // Each click only publishes the current texts; validation happens in the
                        // presenter.
                        target.setNameAndPassword();
                    }
                });
        target.mNotificationAlertView = Utils.findRequiredViewAsType(
                source, R.id.factory_setup_alert, "field 'mNotificationAlertView'", NotificationAlertView.class);
    }

    @Override
    public void unbind() {
        FactorySetupActivity target = this.target;
        // Reading target into a local lets the field be cleared while the activity's views are
        // still nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mProgress = null;
        target.mNameTitle = null;
        target.mNameEditText = null;
        target.mPassTitle = null;
        target.mPassEditText = null;
        target.mHint = null;
        target.mButton = null;
        target.mNotificationAlertView = null;

        // Removing the listener stops later clicks from publishing requests to the activity.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
