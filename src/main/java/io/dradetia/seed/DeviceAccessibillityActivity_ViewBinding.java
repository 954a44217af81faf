package io.dradetia.seed;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import io.dradetia.seed.ui.view.DoubleVerticalTextItemView;
import io.dradetia.seed.ui.view.MenuItemView;
import io.dradetia.seed.ui.view.NotificationAlertView;

/**
 * Binds the activity's views by id and routes clicks on the two access rows and the share button
 * to its handlers. Each lookup fails with the quoted field description if the id is missing from
 * the layout or has another type.
 */
public class DeviceAccessibillityActivity_ViewBinding implements Unbinder {
    private DeviceAccessibillityActivity target;

    private View publicAccessView;

    private View privateAccessView;

    private View shareBtnView;

    public DeviceAccessibillityActivity_ViewBinding(final DeviceAccessibillityActivity
                                                            target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, 2131296470, "field 'mToolbar'",
                Toolbar.class);
        target.mProgress = Utils.findRequiredViewAsType(source, 2131296471, "field 'mProgress'",
                ProgressBar.class);
        // The public row is both a field and a click target, so it is found once, cast for the
        // field, and the same View kept and given the listener.
        view = Utils.findRequiredView(source, 2131296467, "field 'mPublicAccess' and method 'clickPublic'");
        target.mPublicAccess = Utils.castView(view, 2131296467, "field 'mPublicAccess'",
                DoubleVerticalTextItemView.class);
        publicAccessView = view;
        // target is final so the anonymous listeners can capture it; each click runs through
        // onSafeClick and then calls the activity's handler.
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickPublic();
            }
        });
        view = Utils.findRequiredView(source, 2131296466, "field 'mPrivateAccess' and method 'clickPrivate'");
        target.mPrivateAccess = Utils.castView(view, 2131296466, "field 'mPrivateAccess'",
                DoubleVerticalTextItemView.class);
        privateAccessView = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickPrivate();
            }
        });
        target.mNotificationAlertView = Utils.findRequiredViewAsType(source, 2131296465, "field 'mNotificationAlertView'",
                NotificationAlertView.class);
        view = Utils.findRequiredView(source, 2131296469, "field 'mShareBtn' and method 'clickShare'");
        target.mShareBtn = Utils.castView(view, 2131296469, "field 'mShareBtn'",
                MenuItemView.class);
        shareBtnView = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickShare();
            }
        });
        target.mPublicNameEt = Utils.findRequiredViewAsType(source, 2131296468, "field 'mPublicNameEt'",
                EditText.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, 2131296472, "field 'mToolbarTitle'",
                TextView.class);
    }

    @Override
    public void unbind() {
        DeviceAccessibillityActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mProgress = null;
        target.mPublicAccess = null;
        target.mPrivateAccess = null;
        target.mNotificationAlertView = null;
        target.mShareBtn = null;
        target.mPublicNameEt = null;
        target.mToolbarTitle = null;

        publicAccessView.setOnClickListener(null);
        publicAccessView = null;
        privateAccessView.setOnClickListener(null);
        privateAccessView = null;
        shareBtnView.setOnClickListener(null);
        shareBtnView = null;
    }
}
