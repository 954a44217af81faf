/*
 * Keeps whether the regulations were accepted in its own private preferences file, separate from
 * ProxiPreferences' file. It also reads the regulations page address from string resources.
 */
package app.navigation;

import android.content.Context;

import io.dradetia.seed.R;

public abstract class RegulationsHelper {

    private static final String PREFS_NAME = "io.dradetia.seed.regulations";

    private static final String KEY_ACCEPTED = "regulations_accepted";

    public static boolean isRegulationsAccepted(Context context) {
        // False until acceptRegulations runs. Nothing here sets the flag back to false, so once
        // accepted it stays accepted.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }

    public static void acceptRegulations(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, true).apply();
    }

    /**
     * The page address is a setting (string regulations_url).
     */
    public static String getRegulationsUrl(Context context) {
        return context.getString(R.string.regulations_url);
    }
}
