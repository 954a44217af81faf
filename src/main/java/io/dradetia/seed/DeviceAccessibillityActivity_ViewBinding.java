/*
 * Connects DeviceAccessibillityActivity to its layout. The constructor looks up each required view
 * in the given root and stores it in the activity's fields. It also sends clicks on the public,
 * private and share views to clickPublic, clickPrivate and clickShare through SafeClickListener.
 * The three clicked views are kept here so unbind can remove their listeners. unbind nulls every
 * bound activity field and listener, and a second call throws IllegalStateException.
 */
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

public class DeviceAccessibillityActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
     */
    private DeviceAccessibillityActivity target;

    /**
     * Kept only so unbind can clear the click listener on this view.
     */
    private View publicAccessView;

    private View privateAccessView;

    private View shareBtnView;

    public DeviceAccessibillityActivity_ViewBinding(final DeviceAccessibillityActivity
                                                            target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the view is missing or has
        // another type, so a layout mismatch shows up at bind time.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.accessibility_toolbar, "field 'mToolbar'",
                Toolbar.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.accessibility_progress, "field 'mProgress'",
                ProgressBar.class);
        // The view is looked up once and then cast because it backs both the field and the click
        // binding named in the description.
        view = Utils.findRequiredView(source, R.id.accessibility_public, "field 'mPublicAccess' and method 'clickPublic'");
        target.mPublicAccess = Utils.castView(view, R.id.accessibility_public, "field 'mPublicAccess'",
                DoubleVerticalTextItemView.class);
        publicAccessView = view;
        // The anonymous listener captures target, so it holds the activity until unbind removes
        // it.
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickPublic();
            }
        });
        view = Utils.findRequiredView(source, R.id.accessibility_private, "field 'mPrivateAccess' and method 'clickPrivate'");
        target.mPrivateAccess = Utils.castView(view, R.id.accessibility_private, "field 'mPrivateAccess'",
                DoubleVerticalTextItemView.class);
        privateAccessView = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickPrivate();
            }
        });
        target.mNotificationAlertView = Utils.findRequiredViewAsType(source, R.id.accessibility_alert, "field 'mNotificationAlertView'",
                NotificationAlertView.class);
        view = Utils.findRequiredView(source, R.id.accessibility_share, "field 'mShareBtn' and method 'clickShare'");
        target.mShareBtn = Utils.castView(view, R.id.accessibility_share, "field 'mShareBtn'",
                MenuItemView.class);
        shareBtnView = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                target.clickShare();
            }
        });
        target.mPublicNameEt = Utils.findRequiredViewAsType(source, R.id.accessibility_public_name, "field 'mPublicNameEt'",
                EditText.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.accessibility_title, "field 'mToolbarTitle'",
                TextView.class);
    }

    /**
     * Clears target before anything else so a second call throws. After this the activity's view
     * fields are null and must not be used.
     */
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

        // Removing the listeners drops the anonymous classes' references to the activity.
        publicAccessView.setOnClickListener(null);
        publicAccessView = null;
        privateAccessView.setOnClickListener(null);
        privateAccessView = null;
        shareBtnView.setOnClickListener(null);
        shareBtnView = null;
    }
}
