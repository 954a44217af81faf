/*
 * Paints soft drop shadows in a base color faded to three alpha levels: a radial gradient for
 * rounded arc corners and a vertical linear gradient for straight edges. Both draw calls apply the
 * given matrix inside a save/restore pair, so the canvas ends as it started. Both also change the
 * caller's RectF and reuse static stop and color arrays that every instance shares. setBaseColor
 * must run before drawing, and both constructors ensure it does.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowPainter {

    /**
     * Shared by all instances; drawArcShadow rewrites entries 1 and 2 on each call, so these
     * values are only a starting layout.
     */
    private static final float[] radialStops = { 0, 0, 0.5f, 1 };
    private static final float[] linearStops = { 0, 0.5f, 1 };
    private static final int[] linearColors = new int[3];
    private static final int[] radialColors = new int[4];

    private final Path path = new Path();
    private final Paint clearPaint;
    private final Paint paint;
    private final Paint radialPaint;
    private final Paint linearPaint;
    private int startColor;
    private int midColor;
    private int endColor;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int baseColor) {
        // Created before setBaseColor, which sets this paint's color.
        paint = new Paint();
        setBaseColor(baseColor);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        // Copies the dither flag and the fill style from radialPaint.
        linearPaint = new Paint(radialPaint);
    }

    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize,
                              float startAngle, float sweepAngle) {

        // A negative sweep takes the inner branch: the colors run in reverse, and no clip path or
        // outward inset is applied.
        boolean drawInner = sweepAngle < 0;

        Path path = this.path;
        if (drawInner) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = endColor;
            radialColors[2] = midColor;
            radialColors[3] = startColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();

            // Grows the bounds outward by shadowSize on every side, which changes the caller's
            // rectangle.
            bounds.inset(-shadowSize, -shadowSize);

            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = startColor;
            radialColors[2] = midColor;
            radialColors[3] = endColor;
        }

        float radius = bounds.width() / 2;
        // Stops before the division below and before RadialGradient, which rejects a radius that
        // is not positive.
        if (radius <= 0) {
            return;
        }

        // Puts startColor shadowSize short of the edge and midColor halfway from there to the
        // edge; for width 100 and shadowSize 10, radius 50 gives stops 0, 0.8, 0.9, 1.
        float widthOffset = 1f - shadowSize / radius;
        radialStops[1] = widthOffset;
        radialStops[2] = widthOffset + (1f - widthOffset) / 2f;
        RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
                radialColors, radialStops, Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);

        canvas.save();
        canvas.concat(matrix);

        // Scale vertically so the circular gradient fits the oval bounds
        canvas.scale(1, bounds.height() / bounds.width());
        if (!drawInner) {
            // Clips away the wedge traced earlier, so only the ring outside the original bounds
            // gets painted.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clearPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);

        canvas.restore();
    }

    public void drawLinearShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize) {
        // Together with the offset, this moves the top up by shadowSize while the bottom ends
        // where it was: top 100, bottom 200, size 10 becomes 90 to 200.
        bounds.bottom += shadowSize;
        bounds.offset(0, -shadowSize);

        // Fades from fully transparent at the new top to startColor at the bottom.
        linearColors[0] = endColor;
        linearColors[1] = midColor;
        linearColors[2] = startColor;
        LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP);
        linearPaint.setShader(gradient);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, linearPaint);

        canvas.restore();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setBaseColor(int baseColor) {
        // Alphas 68, 20 and 0 give the strong, faint and clear ends of every gradient; getPaint
        // exposes the strongest one.
        startColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 68);//0x44
        midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 20);//0x14
        endColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 0x00);
        paint.setColor(startColor);
    }
}
