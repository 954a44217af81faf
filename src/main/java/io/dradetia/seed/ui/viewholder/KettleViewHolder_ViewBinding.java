/*
 * Connects KettleViewHolder's view fields to the views of its row and releases them again. The
 * constructor finds each required view by id under source and casts it to the field's class.
 * unbind nulls them all and fails on a repeat call. ButterKnife.bind in the holder's constructor
 * lands here, so every field the holder reads must be assigned here.
 */
package io.dradetia.seed.ui.viewholder;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import io.dradetia.seed.ui.view.KettleTemperaturePicker;
import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;

import io.dradetia.seed.R;

public class KettleViewHolder_ViewBinding implements Unbinder
{
    /**
     * The holder being bound. Nulled by unbind, and that null is what the repeat-call check tests.
     */
    private KettleViewHolder target;

    public KettleViewHolder_ViewBinding(KettleViewHolder target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing under source or the view has another class; the
        // quoted name identifies the field in that error.
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.kettle_swipe_layout, "field 'mSwipeLayout'", SwipeRevealLayout.class);
        target.mDrawerContainer = Utils.findRequiredViewAsType(source, R.id.kettle_drawer, "field 'mDrawerContainer'", FrameLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.kettle_name, "field 'mName'", TextView.class);
        target.mKettleTemperaturePicker = Utils.findRequiredViewAsType(source, R.id.kettle_picker, "field 'mKettleTemperaturePicker'", KettleTemperaturePicker.class);
        target.mKettleTemperaturePreview = Utils.findRequiredViewAsType(source, R.id.kettle_preview, "field 'mKettleTemperaturePreview'", PercentagesPreview.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.kettle_image, "field 'mImage'", ImageView.class);
        target.mKeepTempImage = Utils.findRequiredViewAsType(source, R.id.kettle_keep_warm, "field 'mKeepTempImage'", ImageView.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, R.id.kettle_notification, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, R.id.kettle_name_container, "field 'mNameContainer'", LockingLinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.kettle_description, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind()
    {
        KettleViewHolder target = this.target;
        // Calling unbind twice throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the check above catches any later call.
        this.target = null;

        // Releases every view reference the constructor assigned.
        target.mSwipeLayout = null;
        target.mDrawerContainer = null;
        target.mName = null;
        target.mKettleTemperaturePicker = null;
        target.mKettleTemperaturePreview = null;
        target.mImage = null;
        target.mKeepTempImage = null;
        target.mNotificationImage = null;
        target.mNameContainer = null;
        target.mDescription = null;
    }
}
