/*
 * Makes an activity draw edge to edge. The window draws under transparent status and navigation
 * bars with dark bar icons. A chosen content container is padded by the system-bar insets each
 * time insets are applied, which keeps its content clear of the bars. Call setupEdgeToEdge after
 * the layout is set, or the container lookup finds nothing.
 */
package app.navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class StatusBarStyler {

    public static void setupEdgeToEdge(Activity activity, int contentContainerId) {
        Window window = activity.getWindow();

        // Allow the app to draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Make bars transparent.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());

        if (windowInsetsController != null) {
            // Light appearance gives dark bar icons, suited to light content under the transparent
            // bars.
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        }

        ViewGroup contentContainer =
                activity.findViewById(contentContainerId);

        // If the id is not found, the window is still made edge to edge, but no padding is
        // applied, so content can sit under the bars.
        if (contentContainer == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(contentContainer, (view, insets) ->
                applyWindowInsetsPadding(view, insets));
    }

    private static WindowInsetsCompat applyWindowInsetsPadding(
            View view,
            WindowInsetsCompat insets
    ) {
        // Replaces any existing padding on the container with the system-bar insets. For example,
        // a 24 px status bar and a 48 px navigation bar give top padding 24 and bottom padding 48.
        // Returning the insets unchanged lets them reach child views.
        view.setPadding(
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        );

        return insets;
    }

}
