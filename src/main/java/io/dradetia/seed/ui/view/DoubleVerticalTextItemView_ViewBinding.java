package io.dradetia.seed.ui.view;

import app.ui.ViewBinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

/**
 * Binds the vertical item's views. initAttributes binds right after inflating, so every id must
 * exist in item_doubletext_vertical.
 */
public class DoubleVerticalTextItemView_ViewBinding implements Unbinder {
  private DoubleVerticalTextItemView mTarget;

  public DoubleVerticalTextItemView_ViewBinding(DoubleVerticalTextItemView target, View view) {
    this.mTarget = target;

    target.mMainLayout = ViewBinder.findViewAsType(view, R.id.main_layout, "field 'mMainLayout'", LinearLayout.class);
    target.mHeaderText =
        ViewBinder.findViewAsType(view, R.id.header_text, "field 'mHeaderText'", TextView.class);
    target.mDescText = ViewBinder.findViewAsType(view, R.id.desc_text, "field 'mDescText'", TextView.class);
    target.mTopDivider = ViewBinder.findView(view, R.id.vertical_bar_top, "field 'mTopDivider'");
    target.mBottomDivider = ViewBinder.findView(view, R.id.vertical_bar_bottom, "field 'mBottomDivider'");
    target.mImage = ViewBinder.findViewAsType(view, R.id.image, "field 'mImage'", ImageView.class);
  }
}
