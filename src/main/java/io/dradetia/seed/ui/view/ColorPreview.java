/*
 * Shows a lightbulb icon tinted with a given RGB color.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.dradetia.seed.R;

import app.navigation.BitmapUtils;

public class ColorPreview extends FrameLayout {

  @BindView(R.id.color_preview_image)
  ImageView mImage;
  public ColorPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_color_preview, this, true);
    ButterKnife.bind(this, this);
  }

  /**
   * Each call decodes the bulb drawable anew and tints it. rgb needs at least three entries, red,
   * green and blue, each from 0 to 255.
   */
  public void setColor(int rgb[]) {
    Bitmap b = BitmapUtils.tintBitmap(BitmapFactory.decodeResource(getContext().getResources(),
        R.drawable.ic_lightbulb_outline_black_24dp), Color.rgb(rgb[0], rgb[1], rgb[2]));
    mImage.setImageBitmap(b);
  }
}
