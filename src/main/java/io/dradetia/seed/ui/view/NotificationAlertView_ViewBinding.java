/*
 * ButterKnife binding for NotificationAlertView: it finds the alert's image, title and message
 * views in the inflated layout and assigns them to the target's fields.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class NotificationAlertView_ViewBinding implements Unbinder {
    private NotificationAlertView target;

    public NotificationAlertView_ViewBinding(NotificationAlertView target, View source) {
        this.target = target;
        // Each lookup fails with a message naming the field if the view is missing or is not of
        // the expected type.
        target.mImage = Utils.findRequiredViewAsType(source, R.id.alert_image, "field 'mImage'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.alert_title, "field 'mTitle'", TextView.class);
        target.mMessage = Utils.findRequiredViewAsType(source, R.id.alert_message, "field 'mMessage'", TextView.class);
    }

    public void unbind() {
    }
}
