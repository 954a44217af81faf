package io.dradetia.seed.ui.view;

import app.ui.ViewBinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class NotificationAlertView_ViewBinding implements Unbinder {
    private NotificationAlertView target;

    public NotificationAlertView_ViewBinding(NotificationAlertView target, View source) {
        this.target = target;
        target.mImage = (ImageView) ViewBinder.findRequiredView(source, 2131296784, "field 'mImage'", ImageView.class);
        target.mTitle = (TextView) ViewBinder.findRequiredView(source, 2131296786, "field 'mTitle'", TextView.class);
        target.mMessage = (TextView) ViewBinder.findRequiredView(source, 2131296785, "field 'mMessage'", TextView.class);
    }

    /**
     * Does nothing; the fields stay assigned.
     */
    public void unbind() {
    }
}
