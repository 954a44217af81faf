package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class NotificationAlertView_ViewBinding implements Unbinder {
    private NotificationAlertView target;

    public NotificationAlertView_ViewBinding(NotificationAlertView target, View source) {
        this.target = target;
        target.mImage = (ImageView) Utils.findRequiredViewAsType(source, 2131296784, "field 'mImage'", ImageView.class);
        target.mTitle = (TextView) Utils.findRequiredViewAsType(source, 2131296786, "field 'mTitle'", TextView.class);
        target.mMessage = (TextView) Utils.findRequiredViewAsType(source, 2131296785, "field 'mMessage'", TextView.class);
    }

    /**
     * Does nothing; the fields stay assigned.
     */
    public void unbind() {
    }
}
