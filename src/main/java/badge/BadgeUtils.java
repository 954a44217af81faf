/*
 * Attaches a BadgeDrawable to a view, sizing it first from the view's drawing rect and then
 * placing it either as the foreground of the badge's custom parent or in the view's overlay. When
 * DEBUG is false, detach() makes the same parent-or-overlay choice, so it removes the badge from
 * wherever attach() put it.
 */
package badge;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;

public abstract class BadgeUtils {
    public static final boolean DEBUG = false;

    public static void attach(BadgeDrawable badgeDrawable, View view, FrameLayout frameLayout) {
        // Bounds and coordinates are set before the drawable is attached, so it is placed
        // correctly from its first draw.
        updateBounds(badgeDrawable, view, frameLayout);
        if (badgeDrawable.getCustomBadgeParent() != null) {
            badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
        } else {
            if (DEBUG) {
                throw new IllegalArgumentException("Trying to reference null customBadgeParent");
            }
            // With DEBUG false this is the only path when getCustomBadgeParent() is null.
            view.getOverlay().add(badgeDrawable);
        }
    }

    public static void detach(BadgeDrawable badgeDrawable, View view) {
        if (badgeDrawable == null) {
            return;
        }
        if (DEBUG || badgeDrawable.getCustomBadgeParent() != null) {
            badgeDrawable.getCustomBadgeParent().setForeground(null);
        } else {
            view.getOverlay().remove(badgeDrawable);
        }
    }

    /**
     * Uses the view's drawing rect, its visible area in its own scrolled coordinates, as the
     * bounds, then lets the badge compute its position against the view and the frame layout.
     */
    public static void updateBounds(BadgeDrawable badgeDrawable, View view, FrameLayout frameLayout) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        badgeDrawable.setBounds(rect);
        badgeDrawable.updateBadgeCoordinates(view, frameLayout);
    }

    public static void setRectAround(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
        // Each cast truncates toward zero, e.g. centre 10.5 and half-width 2.2 give left (int) 8.3
        // = 8 and right (int) 12.7 = 12.
        rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
    }
}
