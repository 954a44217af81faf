/*
 * Binds ColorPreview's image field to the view under the given root, failing with the field name
 * if it is absent. unbind clears it and throws on a second call.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class ColorPreview_ViewBinding implements Unbinder {
  private ColorPreview mTarget;

  public ColorPreview_ViewBinding(ColorPreview target, View view) {
    this.mTarget = target;

    target.mImage =
        Utils.findRequiredViewAsType(view, R.id.color_preview_image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ColorPreview target = mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mImage = null;
  }
}
