/*
 * Connects BulbRGBViewHolder's view fields to the views of its row and later releases them. The
 * constructor finds each required view by id inside source and casts it to the field's class.
 * unbind nulls every field once and refuses a second call. ButterKnife.bind in the holder's
 * constructor reaches this class, so every field the holder uses must be assigned here.
 */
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

import io.dradetia.seed.R;

public class BulbRGBViewHolder_ViewBinding implements Unbinder
{
    /**
     * The holder being bound. unbind sets it to null, and that null marks the bindings as cleared.
     */
    private BulbRGBViewHolder target;

    public BulbRGBViewHolder_ViewBinding(BulbRGBViewHolder target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if the id is not found under source or the view is of
        // another class. The quoted field name is used in that error message. Each lookup is
        // independent, so their order does not matter.
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.bulb_swipe_layout, "field 'mSwipeLayout'", SwipeRevealLayout.class);
        target.mDrawerContainer = Utils.findRequiredViewAsType(source, R.id.bulb_drawer, "field 'mDrawerContainer'", FrameLayout.class);
        target.mRightContainer = Utils.findRequiredViewAsType(source, R.id.bulb_right_container, "field 'mRightContainer'", FrameLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.bulb_name, "field 'mName'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.bulb_image, "field 'mImage'", ImageView.class);
        target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.bulb_color_picker, "field 'mColorPicker'", ColorPicker.class);
        target.mColorPreview = Utils.findRequiredViewAsType(source, R.id.bulb_color_preview, "field 'mColorPreview'", ColorPreview.class);
        target.mLightnessPicker = Utils.findRequiredViewAsType(source, R.id.bulb_lightness_picker, "field 'mLightnessPicker'", PercentagesSeekbarPicker.class);
        target.mLightnessPreview = Utils.findRequiredViewAsType(source, R.id.bulb_lightness_preview, "field 'mLightnessPreview'", PercentagesPreview.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, R.id.bulb_notification, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, R.id.bulb_name_container, "field 'mNameContainer'", LockingLinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.bulb_description, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind()
    {
        BulbRGBViewHolder target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the check above trips on any later call.
        this.target = null;

        // Drops the holder's references to the row's views, field by field, matching the
        // constructor.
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
