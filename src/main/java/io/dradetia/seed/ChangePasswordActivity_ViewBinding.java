/*
 * Binds ChangePasswordActivity's view fields to views found by id under the given root and
 * forwards presses of the save button to clickButton. unbind clears the fields and the listener,
 * and a second call throws IllegalStateException.
 */
package io.dradetia.seed;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import io.dradetia.seed.ui.view.NotificationAlertView;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;

    /**
     * Kept so unbind can detach the click listener from the same view.
     */
    private View buttonView;

    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
        this.target = target;

        // The quoted text names the field in the exception thrown when the id is missing or the
        // view has another type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.action_progress, "field 'mProgress'", ProgressBar.class);
        target.mAdminPassword = Utils.findRequiredViewAsType(source, R.id.adminPassword, "field 'mAdminPassword'", TextView.class);
        target.mAdminPasswordEditText = Utils.findRequiredViewAsType(source, R.id.adminPasswordEditText, "field 'mAdminPasswordEditText'", EditText.class);
        target.mNewPassTitle = Utils.findRequiredViewAsType(source, R.id.newPassTitle, "field 'mNewPassTitle'", TextView.class);
        target.mNewPassEditText = Utils.findRequiredViewAsType(source, R.id.newPassEditText, "field 'mNewPassEditText'", EditText.class);
        target.mHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mHint'", TextView.class);
        // Looked up once and used both for the mButton field and as the click source.
        buttonView =
                Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'clickButton'");
        target.mButton = Utils.castView(buttonView, R.id.button, "field 'mButton'", Button.class);
        // Presses reach clickButton through onSafeClick.
        buttonView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                target.clickButton();
            }
        });
        target.mNotificationAlertView = Utils.findRequiredViewAsType(source, R.id.notification_alert_view, "field 'mNotificationAlertView'", NotificationAlertView.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // The target is read into a local before the field is cleared, so the nulling below still
        // reaches the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mProgress = null;
        target.mAdminPassword = null;
        target.mAdminPasswordEditText = null;
        target.mNewPassTitle = null;
        target.mNewPassEditText = null;
        target.mHint = null;
        target.mButton = null;
        target.mNotificationAlertView = null;
        target.mToolbarTitle = null;

        // Detaching the listener drops the button's reference to the anonymous class, which holds
        // the activity.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
