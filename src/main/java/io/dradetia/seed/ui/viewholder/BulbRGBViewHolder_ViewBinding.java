package io.dradetia.seed.ui.viewholder;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import io.dradetia.seed.ui.view.ColorPicker;
import io.dradetia.seed.ui.view.ColorPreview;
import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;
import io.dradetia.seed.ui.view.PercentagesSeekbarPicker;

public class BulbRGBViewHolder_ViewBinding implements Unbinder
{
    private BulbRGBViewHolder target;

    public BulbRGBViewHolder_ViewBinding(BulbRGBViewHolder target, View source)
    {
        this.target = target;

        target.mSwipeLayout = Utils.findRequiredViewAsType(source, 2131296484, "field 'mSwipeLayout'", SwipeRevealLayout.class);
        target.mDrawerContainer = Utils.findRequiredViewAsType(source, 2131296476, "field 'mDrawerContainer'", FrameLayout.class);
        target.mRightContainer = Utils.findRequiredViewAsType(source, 2131296483, "field 'mRightContainer'", FrameLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, 2131296480, "field 'mName'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, 2131296477, "field 'mImage'", ImageView.class);
        target.mColorPicker = Utils.findRequiredViewAsType(source, 2131296473, "field 'mColorPicker'", ColorPicker.class);
        target.mColorPreview = Utils.findRequiredViewAsType(source, 2131296474, "field 'mColorPreview'", ColorPreview.class);
        target.mLightnessPicker = Utils.findRequiredViewAsType(source, 2131296478, "field 'mLightnessPicker'", PercentagesSeekbarPicker.class);
        target.mLightnessPreview = Utils.findRequiredViewAsType(source, 2131296479, "field 'mLightnessPreview'", PercentagesPreview.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, 2131296482, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, 2131296481, "field 'mNameContainer'", LockingLinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, 2131296475, "field 'mDescription'", TextView.class);
    }

    /**
     * Clears every view reference held by the holder so it no longer keeps the views. This may run
     * only once; a second call throws IllegalStateException.
     */
    @Override
    public void unbind()
    {
        BulbRGBViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any later call fails the check above.
        this.target = null;

        target.mSwipeLayout = null;
        target.mDrawerContainer = null;
        target.mRightContainer = null;
        target.mName = null;
        target.mImage = null;
        target.mColorPicker = null;
        target.mColorPreview = null;
        target.mLightnessPicker = null;
        target.mLightnessPreview = null;
        target.mNotificationImage = null;
        target.mNameContainer = null;
        target.mDescription = null;
    }
}
