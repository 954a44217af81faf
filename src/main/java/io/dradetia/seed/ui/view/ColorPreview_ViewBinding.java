package io.dradetia.seed.ui.view;

import app.ui.ViewBinder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

/**
 * Binds the single preview image that setColor draws into.
 */
public class ColorPreview_ViewBinding implements Unbinder {
  private ColorPreview mTarget;

  public ColorPreview_ViewBinding(ColorPreview target, View view) {
    this.mTarget = target;

    target.mImage =
        ViewBinder.findViewAsType(view, R.id.color_preview_image, "field 'mImage'", ImageView.class);
  }
}
