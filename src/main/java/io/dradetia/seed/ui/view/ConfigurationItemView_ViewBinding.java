/*
 * Binds ConfigurationItemView's icon, texts, dividers and color picker to views under the given
 * root, and unbind clears them once. A missing view, or one of the wrong type, fails with the
 * field name from its description string.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class ConfigurationItemView_ViewBinding implements Unbinder {
  private ConfigurationItemView mTarget;

  public ConfigurationItemView_ViewBinding(ConfigurationItemView target, View view) {
    this.mTarget = target;

    target.mImage = Utils.findRequiredViewAsType(view, R.id.drag_image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(view, R.id.drag_title, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(view, R.id.drag_message, "field 'mMessage'", TextView.class);
    // The dividers are plain views, so no type cast is checked.
    target.mTopDivider = Utils.findRequiredView(view, R.id.config_top_divider, "field 'mTopDivider'");
    target.mBottomDivider =
        Utils.findRequiredView(view, R.id.config_bottom_divider, "field 'mBottomDivider'");
    target.mColorPicker =
        Utils.findRequiredViewAsType(view, R.id.color_picker, "field 'mColorPicker'", ColorPicker.class);
  }

  @Override
  public void unbind() {
    ConfigurationItemView target = mTarget;
    // A second unbind throws here, since mTarget was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mImage = null;
    target.mTitle = null;
    target.mMessage = null;
    target.mTopDivider = null;
    target.mBottomDivider = null;
    target.mColorPicker = null;
  }
}
