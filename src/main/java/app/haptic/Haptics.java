package app.haptic;

import android.content.Context;
import android.os.Vibrator;

import app.navigation.ProxiPreferences;

public class Haptics {

    private Vibrator vibrator;
    private Context context;

    /**
     * Initializes with the system's vibrator service
     */
    public Haptics(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Read on every call, so a changed preference applies to the next vibration.
     */
    private boolean isVibrationEnabled() {
        return ProxiPreferences.isVibrationEnabled(context);
    }

    private void vibrate(long duration) {
        if (!isVibrationEnabled()) {
            return;
        }
        // Zero delay, then one pulse of duration milliseconds; -1 means the pattern does not
        // repeat.
        vibrator.vibrate(new long[] { 0, duration }, -1);
    }

    /**
     * Vibrates device for median (300ms) duration
     */
    public void vibrateLong() {
        vibrate(300L);
    }

    /**
     * Vibrates device for short (50ms) duration
     */
    public void vibrateShort() {
        vibrate(50L);
    }
}
