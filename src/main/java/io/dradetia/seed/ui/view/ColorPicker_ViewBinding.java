package io.dradetia.seed.ui.view;

import app.ui.ViewBinder;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import io.dradetia.seed.R;

/**
 * Binds ColorPicker's background frame and seekbar. init() needs both to be set before it builds
 * the HueBarDrawable.
 */
public class ColorPicker_ViewBinding implements Unbinder {
  private ColorPicker mTarget;

  public ColorPicker_ViewBinding(ColorPicker target, View view) {
    this.mTarget = target;

    target.mColorBackground =
        ViewBinder.findViewAsType(view, R.id.color_picker_image, "field 'mColorBackground'",
            FrameLayout.class);
    target.mSeekbar =
        ViewBinder.findViewAsType(view, R.id.bulb_picker, "field 'mSeekbar'", LockingSeekbar.class);
  }
}
