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
public class b_2 {

    private Map<String, Integer> a = Collections.synchronizedMap(new HashMap<String, Integer>());

    private Map<String, SwipeRevealLayout> b = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());

    private Set<String>  c = Collections.synchronizedSet(new HashSet<String>());

    private volatile boolean d = false;

    private final Object e = new Object();

    /**
     * Bind {@link SwipeRevealLayout} with your data.
     *
     * @param layout {@link SwipeRevealLayout} instance that needs to be bound.
     * @param key A unique string that will be used to identify your data.
     */
    public void d(SwipeRevealLayout layout, final String key) {
        if (layout.shouldRequestLayout()) {
            layout.requestLayout();
        }
        // Drops the layout's mapping under an earlier key, so a reused layout belongs only to key.
        b.values().remove(layout);
        b.put(key, layout);
        layout.abort();
        layout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                // Every drag state change is recorded so it can be restored when the key is bound
                // again. While d is true, the check in e runs after each change.
                a.put(key, state);
                if(d) {
                    e(key, layout);
                }
            }
        });
        if (!a.containsKey(key)) {
            // First, initialize the state
            a.put(key, 0);
            layout.close(false);
        } else {
            // Restore the last state
            final int lastState = a.get(key);
            // Any stored state other than 0, 1 or 4 is restored as open, without animation.
            if (lastState != 0
                    && lastState != 1
                    && lastState != 4) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        // Keys held in c are bound with drag locked.
        layout.setLockDrag(c.contains(key));
    }

    // When more than one layout is in state 2 or 3, resets every other key to 0 and closes the other layouts
    private void e(String key, SwipeRevealLayout currentLayout) {
        // Holds the count and the resets together as one step across listener calls.
        synchronized (e) {
            if (f() > 1) {
                for (Map.Entry<String, Integer> entry : a.entrySet()) {
                    if (!entry.getKey().equals(key)) {
                        entry.setValue(0);
                    }
                }

                for (SwipeRevealLayout l : b.values()) {
                    if (l != currentLayout) {
                        l.close(true);
                    }
                }
            }
        }
    }

    // Number of stored states equal to 2 or 3
    private int f() {
        int openCount = 0;
        for (Integer value : a.values()) {
            if (value == 2 || value == 3) {
                openCount++;
            }
        }
        return openCount;
    }

}
