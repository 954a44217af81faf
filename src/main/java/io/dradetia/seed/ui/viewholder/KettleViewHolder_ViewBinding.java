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

public class KettleViewHolder_ViewBinding implements Unbinder
{
    private KettleViewHolder target;

    public KettleViewHolder_ViewBinding(KettleViewHolder target, View source)
    {
        this.target = target;

        target.mSwipeLayout = Utils.findRequiredViewAsType(source, 2131296507, "field 'mSwipeLayout'", SwipeRevealLayout.class);
        target.mDrawerContainer = Utils.findRequiredViewAsType(source, 2131296499, "field 'mDrawerContainer'", FrameLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, 2131296502, "field 'mName'", TextView.class);
        target.mKettleTemperaturePicker = Utils.findRequiredViewAsType(source, 2131296505, "field 'mKettleTemperaturePicker'", KettleTemperaturePicker.class);
        target.mKettleTemperaturePreview = Utils.findRequiredViewAsType(source, 2131296506, "field 'mKettleTemperaturePreview'", PercentagesPreview.class);
        target.mImage = Utils.findRequiredViewAsType(source, 2131296500, "field 'mImage'", ImageView.class);
        target.mKeepTempImage = Utils.findRequiredViewAsType(source, 2131296501, "field 'mKeepTempImage'", ImageView.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, 2131296504, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, 2131296503, "field 'mNameContainer'", LockingLinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, 2131296498, "field 'mDescription'", TextView.class);
    }

    /**
     * Clears every view reference held by the holder so it no longer keeps the views. This may run
     * only once; a second call throws IllegalStateException.
     */
    @Override
    public void unbind()
    {
        KettleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any later call fails the check above.
        this.target = null;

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
