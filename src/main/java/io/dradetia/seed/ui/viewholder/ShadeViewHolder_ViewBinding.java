/*
 * Fills the eleven view fields of a ShadeViewHolder from its inflated row and clears them in
 * unbind. ButterKnife.bind in the holder's constructor constructs this class, so all fields are
 * set before the constructor goes on to configure the picker, the preview and the drawer. Every
 * lookup is required: a missing id or a view of another type ends the bind with an exception that
 * names the field.
 */
package io.dradetia.seed.ui.viewholder;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;
import io.dradetia.seed.ui.view.PercentagesSeekbarPicker;
import io.dradetia.seed.ui.view.ShadeImageWithTwoButtons;

public class ShadeViewHolder_ViewBinding implements Unbinder {
    private ShadeViewHolder target;

    public ShadeViewHolder_ViewBinding(ShadeViewHolder target, View source) {
        // The holder's fields are assigned directly. This works because they are package-private
        // and this class shares their package.
        this.target = target;

        // This swipe layout is the one returned by getSwipeLayout, so the holder's swipe toggles
        // act on it.
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swiper, "field 'mSwipeLayout'", SwipeRevealLayout.class);
        target.mDrawerContainer = Utils.findRequiredViewAsType(source, R.id.drawer_max, "field 'mDrawerContainer'", FrameLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.tv_control_name, "field 'mName'", TextView.class);
        target.mImageWithButtons = Utils.findRequiredViewAsType(source, R.id.iv_settings, "field 'mImageWithButtons'", ShadeImageWithTwoButtons.class);
        target.mPositionPreview = Utils.findRequiredViewAsType(source, R.id.tv_pos_curr, "field 'mPositionPreview'", PercentagesPreview.class);
        target.mPositionPicker = Utils.findRequiredViewAsType(source, R.id.pp_main, "field 'mPositionPicker'", PercentagesSeekbarPicker.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, R.id.iv_notification_shade, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, R.id.ll_name_container, "field 'mNameContainer'", LockingLinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.tv_control_description, "field 'mDescription'", TextView.class);
        target.mTempErrorImage = Utils.findRequiredViewAsType(source, R.id.iv_temp_error, "field 'mTempErrorImage'", ImageView.class);
        target.mOverloadErrorImage = Utils.findRequiredViewAsType(source, R.id.iv_overload_error, "field 'mOverloadErrorImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShadeViewHolder target = this.target;
        // Clearing the target first makes a repeated unbind throw rather than null the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any holder method that touches these views would throw a
        // NullPointerException.
        target.mSwipeLayout = null;
        target.mDrawerContainer = null;
        target.mName = null;
        target.mImageWithButtons = null;
        target.mPositionPreview = null;
        target.mPositionPicker = null;
        target.mNotificationImage = null;
        target.mNameContainer = null;
        target.mDescription = null;
        target.mTempErrorImage = null;
        target.mOverloadErrorImage = null;
    }
}
