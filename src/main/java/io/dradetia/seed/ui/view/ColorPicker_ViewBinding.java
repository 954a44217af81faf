/*
 * Binds ColorPicker's background frame and seekbar to views under the given root, failing with the
 * field name if either is missing or of the wrong type. unbind clears both fields once and throws
 * if called again.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class ColorPicker_ViewBinding implements Unbinder {
  private ColorPicker mTarget;

  public ColorPicker_ViewBinding(ColorPicker target, View view) {
    this.mTarget = target;

    target.mColorBackground =
        Utils.findRequiredViewAsType(view, R.id.color_picker_image, "field 'mColorBackground'",
            FrameLayout.class);
    target.mSeekbar =
        Utils.findRequiredViewAsType(view, R.id.bulb_picker, "field 'mSeekbar'", LockingSeekbar.class);
  }

  @Override
  public void unbind() {
    ColorPicker target = mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mColorBackground = null;
    target.mSeekbar = null;
  }
}
