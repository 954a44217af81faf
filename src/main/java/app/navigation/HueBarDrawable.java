package app.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import io.dradetia.seed.ui.view.LockingSeekbar;

/**
 * The hue bar painted behind a hue seekbar. The seekbar index runs from 0 to MAX_INDEX (its max)
 * over the full hue circle; hue, saturation and lightness are all in 0..1, rgb in 0..255.
 */
public class HueBarDrawable extends Drawable {

    public static final int MAX_INDEX = 360;

    private final LockingSeekbar bar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HueBarDrawable(Context context, FrameLayout background, LockingSeekbar bar) {
        this.bar = bar;
    }

    public static int getIndexFromHsl(double[] hsl) {
        return (int) Math.round(hsl[0] * MAX_INDEX);
    }

    /**
     * Full saturation at half lightness, the pure colour of that hue.
     */
    public static double[] getHslForIndex(int index) {
        return new double[] {(double) index / MAX_INDEX, 1.0, 0.5};
    }

    public static int[] getRgbForIndex(int index) {
        double[] hsl = getHslForIndex(index);
        return hslToRgb(hsl[0], hsl[1], hsl[2]);
    }

    public static int[] hslToRgb(double hue, double saturation, double lightness) {
        int color = ColorUtils.HSLToColor(new float[] {(float) (hue * 360), (float) saturation, (float) lightness});
        return new int[] {Color.red(color), Color.green(color), Color.blue(color)};
    }

    /**
     * The gradient spans the thumb's travel, so each hue lies under its seekbar position.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bar.getLeft() + bar.getPaddingLeft();
        float right = bar.getRight() - bar.getPaddingRight();
        if (right <= left) {
            left = bounds.left;
            right = bounds.right;
        }
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            int[] rgb = getRgbForIndex(i * MAX_INDEX / (colors.length - 1));
            colors[i] = Color.rgb(rgb[0], rgb[1], rgb[2]);
        }
        paint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
