/*
 * Static helpers that turn theme attributes into ARGB colors and combine them. Every resolver
 * passes the resolved TypedValue to resolveTypedValue, which follows a color resource reference
 * when one is set and otherwise uses the inline value. resolveColorAttr, resolveViewColorOrDefault
 * and resolveColorStateList fall back to a default or null when the theme lacks the attribute.
 * resolveColorByName, resolveViewColor and blendViewColors instead throw through the Material
 * library's OrThrow calls.
 */
package app.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ColorUtils {

  /**
   * Scales the color's existing alpha by alpha/255 with integer division rather than overwriting
   * it. For example, a color with alpha 128 and alpha 128 gives 128*128/255 = 64. A result outside
   * 0..255 is rejected by setAlphaComponent.
   */
  public static int withAlpha(final int color, final int alpha) {
    return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha * Color.alpha(color) / 255);
  }

  public static int resolveColorAttr(final Context context, final int attrResId, final int defaultColor) {
    final TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
    return typedValue != null ? resolveTypedValue(context, typedValue) : defaultColor;
  }

  public static int resolveColorByName(final Context context, final int attrResId, final String subName) {
    return resolveTypedValue(context, MaterialAttributes.resolveTypedValueOrThrow(context, attrResId, subName));
  }

  public static int resolveViewColor(final View view, final int attrResId) {
    return resolveTypedValue(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, attrResId));
  }

  public static int resolveViewColorOrDefault(final View view, final int attrResId, final int defaultColor) {
    return resolveColorAttr(view.getContext(), attrResId, defaultColor);
  }

  public static ColorStateList resolveColorStateList(final Context context, final int attrResId) {
    final TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
    if (typedValue == null) {
      return null;
    }

    if (typedValue.resourceId != 0) {
      return ContextCompat.getColorStateList(context, typedValue.resourceId);
    }

    // A literal color of 0 (fully transparent) arrives as data 0 and yields null, the same as an
    // unresolved attribute.
    if (typedValue.data != 0) {
      return ColorStateList.valueOf(typedValue.data);
    }

    return null;
  }

  public static boolean isLightColor(final int color) {
    // Only the exact value 0 is excluded; luminance ignores alpha, so white at any alpha counts as
    // light, while opaque mid-gray 0xFF808080 has luminance about 0.22 and does not.
    return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
  }

  public static int blendColors(final int backgroundColor, final int foregroundColor) {
    // compositeColors takes the foreground first, so the arguments are swapped here; the result is
    // the foreground drawn over the background.
    return androidx.core.graphics.ColorUtils.compositeColors(foregroundColor, backgroundColor);
  }

  public static int blendWithAlpha(final int backgroundColor, final int foregroundColor, final float alpha) {
    // alpha is a fraction of the foreground's own alpha, rounded: an opaque foreground at 0.5 gets
    // round(127.5) = 128; a fraction above 1 can push past 255 and make setAlphaComponent throw.
    return blendColors(backgroundColor, androidx.core.graphics.ColorUtils.setAlphaComponent(foregroundColor, Math.round(alpha * Color.alpha(foregroundColor))));
  }

  public static int blendViewColors(final View view,
                                    final int backgroundColorAttrResId,
                                    final int foregroundColorAttrResId,
                                    final float alpha) {
    // Both attributes go through the throwing resolver, so a missing one fails the whole blend
    // instead of using a default.
    return blendWithAlpha(resolveViewColor(view, backgroundColorAttrResId), resolveViewColor(view, foregroundColorAttrResId), alpha);
  }

  private static int resolveTypedValue(final Context context, final TypedValue typedValue) {
    // A non-zero resourceId means the attribute points to a color resource that must be looked up;
    // otherwise data holds the color itself.
    if (typedValue.resourceId != 0) {
      return ContextCompat.getColor(context, typedValue.resourceId);
    }
    return typedValue.data;
  }

}
