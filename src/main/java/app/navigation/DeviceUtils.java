/*
 * Static helpers that check whether GPS location and an active network are available, and that
 * apply an asset font to a TextView through Calligraphy.
 */
package app.navigation;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public abstract class DeviceUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing system service counts as disabled rather than throwing.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; no active network, or a missing service, gives
        // false.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * fontPath is an asset path, e.g. "fonts/Roboto-RobotoRegular.ttf".
     */
    public static void setTextFont(TextView textView, String fontPath) {
        CalligraphyUtils.applyFontToTextView(textView.getContext(), textView, fontPath);
    }
}
