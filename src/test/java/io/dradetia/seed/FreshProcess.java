package io.dradetia.seed;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Test helper. AppCompat keeps the night mode and every activity it has seen in statics, which
 * Robolectric carries from one test to the next: a night-mode change would then recreate earlier
 * tests' dead activities. Called before and after tests that start screens applying a theme, so
 * each test begins as the app does in a new process.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void nightMode() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        mode.setAccessible(true);
        mode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }
}
