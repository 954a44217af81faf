/*
 * Row for one HighlightConfig: an icon, a title, an optional message, two dividers and a color
 * picker. setItem fills the row in its greyed, unselected look. setSelected switches between that
 * look and a highlighted one that shows the message and, for HIGHLIGHT_COLOR items only, the
 * picker. setSelected reads mItem, so setItem must come first.
 */
package io.dradetia.seed.ui.view;

import app.settings.HighlightConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.dradetia.seed.R;

public class ConfigurationItemView extends FrameLayout {
  @BindView(R.id.drag_image)
  ImageView mImage;
  @BindView(R.id.drag_title)
  TextView mTitle;
  @BindView(R.id.drag_message)
  TextView mMessage;
  @BindView(R.id.config_top_divider)
  View mTopDivider;
  @BindView(R.id.config_bottom_divider)
  View mBottomDivider;
  @BindView(R.id.color_picker)
  ColorPicker mColorPicker;
  /**
   * Set by setItem and read by setSelected.
   */
  HighlightConfig mItem;

  public ConfigurationItemView(Context context) {
    super(context);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.item_configuration, this, true);
    ButterKnife.bind(this, this);
  }

  public void setBottomDividerVisible(boolean visible) {
    mBottomDivider.setVisibility((visible) ? VISIBLE : GONE);
  }

  public void setHighlightColor(double hsl[]) {
    // Moves the picker without notifying its listeners.
    mColorPicker.setColor(hsl);
  }

  /**
   * The title and message are string resource ids and the icon is a drawable resource id. The row
   * starts greyed out, the same as the unselected state.
   */
  public void setItem(HighlightConfig item) {
    mItem = item;
    mTitle.setText(getContext().getString(mItem.getTitleRes()));
    // -1 means the item has no message
    if (mItem.getMessageRes() != -1) {
      mMessage.setText(getContext().getString(mItem.getMessageRes()));
    }
    mImage.setImageResource(mItem.getIconRes());
    mImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey500));
  }

  public void setOnColorPickedListener(ColorPicker.OnColorPickedListener pickedListener) {
    // No changing listener is set, so only the released color is reported.
    mColorPicker.setColorListeners(pickedListener, null);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    if (selected) {
      // Removing the filter shows the icon in its own colors.
      mImage.setColorFilter(null);
      mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.grey800));
      if (mItem.getMessageRes() != -1) {
        mMessage.setVisibility(VISIBLE);
      }
      // Only HIGHLIGHT_COLOR rows show the picker; other modes leave its visibility as it was.
      if (mItem.getMode().equals(HighlightConfig.HighlightMode.HIGHLIGHT_COLOR)) {
        mColorPicker.setVisibility(VISIBLE);
      }
    } else {
      mImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey500));
      mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white50));
      // Hidden in every case, whether or not the item has a message.
      mMessage.setVisibility(GONE);
      if (mItem.getMode().equals(HighlightConfig.HighlightMode.HIGHLIGHT_COLOR)) {
        mColorPicker.setVisibility(GONE);
      }
    }
  }

  public void setTopDividerVisible(boolean visible) {
    mTopDivider.setVisibility((visible) ? VISIBLE : GONE);
  }
}
