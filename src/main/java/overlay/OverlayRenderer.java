package overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws a dimmed copy of a view into an ImageView, shown behind a dialog:
 * OverlayRenderer.from(activity).render(view).into(imageView).
 */
public class OverlayRenderer {
    /** 60 % black drawn over the copy. */
    private static final int DIM_COLOR = 0x99000000;

    private View source;

    /**
     * A plain copy of the view needs nothing from the activity.
     */
    public static OverlayRenderer from(Activity activity) {
        return new OverlayRenderer();
    }

    public OverlayRenderer render(View view) {
        this.source = view;
        return this;
    }

    /**
     * A view that is missing or not laid out yet has nothing to copy, and the target is left
     * as it is.
     */
    public void into(ImageView target) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.draw(canvas);
        canvas.drawColor(DIM_COLOR);
        target.setImageBitmap(bitmap);
    }
}
