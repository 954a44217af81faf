package lifecycle;

import android.app.Service;

/**
 * Holds the service between onCreate and onDestroy. Nothing reads it.
 */
public final class LifecycleHelper {
    private Service service;

    public LifecycleHelper(Service service) {
    }

    public final void attach(Service service) {
        this.service = service;
    }

    public final void detach() {
        this.service = null;
    }
}
