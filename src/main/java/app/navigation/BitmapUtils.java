package app.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps from the app's assets, e.g. folder "device/plug/" + name "fan" + suffix "_on.png".
 */
public abstract class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final String DEFAULT_NAME = "default";

    private static final int PLACEHOLDER_SIZE_PX = 192;

    /**
     * Null when the asset is missing or cannot be decoded.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "asset not found: " + path);
            return null;
        }
    }

    /**
     * Falls back to the folder's default image when name is null or its image is missing, and to
     * a blank bitmap when that is missing too, so the result is never null.
     */
    public static Bitmap loadBitmapWithDefault(Context context, String folder, String name, String suffix) {
        Bitmap bitmap = name == null ? null : loadAssetBitmap(context, folder + name + suffix);
        if (bitmap == null) {
            bitmap = loadAssetBitmap(context, folder + DEFAULT_NAME + suffix);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE_PX, PLACEHOLDER_SIZE_PX, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * A new bitmap of the source's shape, painted in color.
     */
    public static Bitmap tintBitmap(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
