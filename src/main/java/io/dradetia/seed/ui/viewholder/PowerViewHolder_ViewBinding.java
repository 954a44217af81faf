/*
 * Fills the view fields of a PowerViewHolder from its inflated row and clears them again.
 * ButterKnife.bind in the holder's constructor looks up this class by name and calls its
 * constructor, and unbind sets every field back to null. Each single view and each view in the
 * lists is looked up as required, so a missing id or a wrong view type stops the bind with an
 * exception that names the field.
 */
package io.dradetia.seed.ui.viewholder;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class PowerViewHolder_ViewBinding implements Unbinder {
    private PowerViewHolder target;

    public PowerViewHolder_ViewBinding(PowerViewHolder target, View source) {
        this.target = target;

        target.mSecondRow = Utils.findRequiredViewAsType(source, R.id.rl_power_second_row, "field 'mSecondRow'", RelativeLayout.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, R.id.iv_notification_power, "field 'mNotificationImage'", ImageView.class);
        // The list order matches the id order, which puts the first-channel view at index 0.
        // Required lookups never return null, so every list here ends up with two entries.
        target.mNames = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.tv_power_name, "field 'mNames'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_control_name_second, "field 'mNames'", TextView.class));
        target.mImages = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.iv_power, "field 'mImages'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_power_second, "field 'mImages'", ImageView.class));
        target.mNameContainers = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.ll_power_name_container, "field 'mNameContainers'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_name_container_second, "field 'mNameContainers'", LinearLayout.class));
        target.mDescription = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.tv_power_description, "field 'mDescription'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_control_description_second, "field 'mDescription'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        PowerViewHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSecondRow = null;
        target.mNotificationImage = null;
        target.mNames = null;
        target.mImages = null;
        target.mNameContainers = null;
        target.mDescription = null;
    }
}
