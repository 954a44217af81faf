/*
 * Binds DoubleVerticalTextItemView's layout, texts, dividers and image to views under the given
 * root, failing with the field name if one is missing or of the wrong type. unbind clears all six
 * fields once.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class DoubleVerticalTextItemView_ViewBinding implements Unbinder {
  private DoubleVerticalTextItemView mTarget;

  public DoubleVerticalTextItemView_ViewBinding(DoubleVerticalTextItemView target, View view) {
    this.mTarget = target;

    target.mMainLayout = Utils.findRequiredViewAsType(view, R.id.main_layout, "field 'mMainLayout'", LinearLayout.class);
    target.mHeaderText =
        Utils.findRequiredViewAsType(view, R.id.header_text, "field 'mHeaderText'", TextView.class);
    target.mDescText = Utils.findRequiredViewAsType(view, R.id.desc_text, "field 'mDescText'", TextView.class);
    // The dividers are plain views, so no type check is made.
    target.mTopDivider = Utils.findRequiredView(view, R.id.vertical_bar_top, "field 'mTopDivider'");
    target.mBottomDivider = Utils.findRequiredView(view, R.id.vertical_bar_bottom, "field 'mBottomDivider'");
    target.mImage = Utils.findRequiredViewAsType(view, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    DoubleVerticalTextItemView target = mTarget;
    // A second unbind throws, because mTarget is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mMainLayout = null;
    target.mHeaderText = null;
    target.mDescText = null;
    target.mTopDivider = null;
    target.mBottomDivider = null;
    target.mImage = null;
  }
}
