/*
 * Holds a bitmap and a text label together, set in the constructor and read through getters.
 */
package device;

import android.graphics.Bitmap;

public class IconInfo {
    Bitmap bitmap;
    String label;

    public IconInfo(Bitmap bitmap,String label){
        this.bitmap = bitmap;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
