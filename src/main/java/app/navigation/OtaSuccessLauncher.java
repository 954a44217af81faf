/*
 * Opens the update-success screen for a result. It passes the device name, an images path and an
 * image name as three string extras, and the caller sees the outcome under request code 8.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import io.dradetia.seed.ota.OtaSuccessActivity;

public abstract class OtaSuccessLauncher {

    private static int requestCode = 8;

    public static String nameExtra = "ota.module.name";

    public static String imagesPathExtra = "ota.module.images_path";

    public static String imageNameExtra = "ota.module.image_name";

    /**
     * The arguments are put unchanged, so a null argument reads back as null under its key.
     */
    public static void openOtaSuccess(Activity activity, String deviceName, String imagesPath, String imageName) {
        Intent intent = new Intent(activity, OtaSuccessActivity.class);
        intent.putExtra(nameExtra, deviceName);
        intent.putExtra(imagesPathExtra, imagesPath);
        intent.putExtra(imageNameExtra, imageName);
        activity.startActivityForResult(intent, requestCode);
    }
}
