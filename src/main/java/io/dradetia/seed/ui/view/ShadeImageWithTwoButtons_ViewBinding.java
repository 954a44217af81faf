package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

public class ShadeImageWithTwoButtons_ViewBinding implements Unbinder {
    private ShadeImageWithTwoButtons target;

    /**
     * Binds the image and both buttons by id; the buttons are FrameLayouts, matching the fields in
     * ShadeImageWithTwoButtons.
     */
    public ShadeImageWithTwoButtons_ViewBinding(ShadeImageWithTwoButtons target, View source) {
        this.target = target;
        target.mImage = (ImageView)Utils.findRequiredViewAsType(source, 2131296920, "field 'mImage'", ImageView.class);
        target.mDownButton = (FrameLayout)Utils.findRequiredViewAsType(source, 2131296918, "field 'mDownButton'", FrameLayout.class);
        target.mUpButton = (FrameLayout)Utils.findRequiredViewAsType(source, 2131296919, "field 'mUpButton'", FrameLayout.class);
    }

    /**
     * Does nothing, so the fields stay assigned.
     */
    public void unbind() {
    }
}
