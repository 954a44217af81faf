/*
 * Maps each message kind to a color resource id; both kinds here use the same primary color.
 */
package device;

import io.dradetia.seed.R;

public enum MessageType {
    WARNING(R.color.colorPrimary),
    INFORMATION(R.color.colorPrimary)
    ;

    private final int resourceId;

    MessageType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
