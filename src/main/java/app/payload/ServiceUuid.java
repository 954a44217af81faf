package app.payload;

import java.util.UUID;

/**
 * A service UUID on the Bluetooth base UUID (0000xxxx-0000-1000-8000-00805f9b34fb).
 */
public final class ServiceUuid {
    private final UUID uuid;

    public ServiceUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * The 16-bit short form: 0000FEE6-... gives 0xFEE6.
     */
    public final Uint16 toUint16() {
        return Uint16.FACTORY.fromInt((int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
    }
}
