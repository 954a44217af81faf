package app.navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.H_2;
import androidx.core.view.U_2;
import androidx.core.view.V_2;
import androidx.core.view.u0_2;

public abstract class StatusBarStyler {

    public static void setupEdgeToEdge(Activity activity, int contentContainerId) {
        Window window = activity.getWindow();

        // Allow the app to draw behind the system bars.
        U_2.b(window, false);

        // Make bars transparent.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);

        u0_2 windowInsetsController =
                U_2.a(window, window.getDecorView());

        // Skipped when no controller is returned; the rest of the setup still runs.
        if (windowInsetsController != null) {
            windowInsetsController.b(true);
            windowInsetsController.a(true);
        }

        ViewGroup contentContainer =
                activity.findViewById(contentContainerId);

        // Without the container no inset listener is attached, so the content keeps its own
        // padding.
        if (contentContainer == null) {
            return;
        }

        H_2.B0(contentContainer, (view, insets) ->
                applyWindowInsetsPadding(view, insets));
    }

    private static V_2 applyWindowInsetsPadding(
            View view,
            V_2 insets
    ) {
        // setPadding takes left, top, right, bottom, matching the order of the four inset fields.
        // The insets are then returned unchanged.
        view.setPadding(
                insets.f(V_2.m_2.c()).a,
                insets.f(V_2.m_2.c()).b,
                insets.f(V_2.m_2.c()).c,
                insets.f(V_2.m_2.c()).d
        );

        return insets;
    }

}
