package com.chauthai.swipereveallayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the drag state of bound {@link SwipeRevealLayout}s per key and restores it when a layout
 * is bound again.
 */
public class ViewBinderHelper {

    private Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());

    private Map<String, SwipeRevealLayout> mapLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());

    private Set<String>  lockedSwipeSet = Collections.synchronizedSet(new HashSet<String>());

    private volatile boolean openOnlyOne = false;

    private final Object stateChangeLock = new Object();

    /**
     * Bind {@link SwipeRevealLayout} with your data.
     *
     * @param layout {@link SwipeRevealLayout} instance that needs to be bound.
     * @param key A unique string that will be used to identify your data.
     */
    public void bind(SwipeRevealLayout layout, final String key) {
        if (layout.shouldRequestLayout()) {
            layout.requestLayout();
        }
        // Drops the layout's mapping under an earlier key, so a reused layout belongs only to key.
        mapLayouts.values().remove(layout);
        mapLayouts.put(key, layout);
        layout.abort();
        layout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                // Every drag state change is recorded so it can be restored when the key is bound
                // again. While openOnlyOne is true, the check in closeOthers runs after each change.
                mapStates.put(key, state);
                if(openOnlyOne) {
                    closeOthers(key, layout);
                }
            }
        });
        if (!mapStates.containsKey(key)) {
            // First, initialize the state
            mapStates.put(key, SwipeRevealLayout.STATE_CLOSE);
            layout.close(false);
        } else {
            // Restore the last state
            final int lastState = mapStates.get(key);
            // Any stored state other than closed, closing or dragging is restored as open, without animation.
            if (lastState != SwipeRevealLayout.STATE_CLOSE
                    && lastState != SwipeRevealLayout.STATE_CLOSING
                    && lastState != SwipeRevealLayout.STATE_DRAGGING) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        // Keys held in lockedSwipeSet are bound with drag locked.
        layout.setLockDrag(lockedSwipeSet.contains(key));
    }

    // When more than one layout is open or opening, resets every other key to closed and closes the other layouts
    private void closeOthers(String key, SwipeRevealLayout currentLayout) {
        // Holds the count and the resets together as one step across listener calls.
        synchronized (stateChangeLock) {
            if (getOpenCount() > 1) {
                for (Map.Entry<String, Integer> entry : mapStates.entrySet()) {
                    if (!entry.getKey().equals(key)) {
                        entry.setValue(SwipeRevealLayout.STATE_CLOSE);
                    }
                }

                for (SwipeRevealLayout l : mapLayouts.values()) {
                    if (l != currentLayout) {
                        l.close(true);
                    }
                }
            }
        }
    }

    // Number of stored states that are open or opening
    private int getOpenCount() {
        int openCount = 0;
        for (Integer value : mapStates.values()) {
            if (value == SwipeRevealLayout.STATE_OPEN || value == SwipeRevealLayout.STATE_OPENING) {
                openCount++;
            }
        }
        return openCount;
    }

}
