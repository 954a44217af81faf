/*
 * ButterKnife binding for ShadeImageWithTwoButtons: it finds the image and the down and up button
 * containers in the inflated layout and stores them in the target's fields.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class ShadeImageWithTwoButtons_ViewBinding implements Unbinder {
    private ShadeImageWithTwoButtons target;

    public ShadeImageWithTwoButtons_ViewBinding(ShadeImageWithTwoButtons target, View source) {
        this.target = target;
        // Each lookup fails with a message naming the field if the view is missing or of another
        // type.
        target.mImage = Utils.findRequiredViewAsType(source, R.id.shade_image, "field 'mImage'", ImageView.class);
        target.mDownButton = Utils.findRequiredViewAsType(source, R.id.shade_button_down, "field 'mDownButton'", FrameLayout.class);
        target.mUpButton = Utils.findRequiredViewAsType(source, R.id.shade_button_up, "field 'mUpButton'", FrameLayout.class);
    }

    public void unbind() {
    }
}
