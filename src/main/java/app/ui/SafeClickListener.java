package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A custom click listener that prevents rapid consecutive clicks.
 * This helps prevent issues like double-clicking on buttons.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    // Flag to track if clicks are enabled
    static boolean clickEnabled = true;

    // Handler to manage main thread operations
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    // Runnable to reset the click flag
    private final static Runnable resetRunnable = () -> SafeClickListener.reenableClicks();

    /**
     * Re-enables clicks
     */
    private static void reenableClicks() {
        // Runs on the main looper, so clicks delivered before this message is handled are all
        // dropped.
        clickEnabled = true;
    }

    /**
     * Ignores further clicks until the main looper has run the reset task posted by this click
     */
    @Override
    public final void onClick(View view) {
        // The flag is static, so one click blocks every SafeClickListener in the process until the
        // reset runs, not just this view.
        if (SafeClickListener.clickEnabled) {
            // The reset is posted before onSafeClick, so clicks are re-enabled even if the handler
            // throws.
            SafeClickListener.clickEnabled = false;

            // Schedule re-enabling of clicks on the main thread
            SafeClickListener.mainHandler.post(SafeClickListener.resetRunnable);

            // Execute the actual click handler
            this.onSafeClick(view);
        }
    }

    /**
     * Method to be implemented by subclasses to handle click events
     * @param view The view that was clicked
     */
    public abstract void onSafeClick(View view);

}
