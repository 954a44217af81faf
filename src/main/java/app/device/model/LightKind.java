/*
 * Maps each light kind to a byte code from 0 to 3, returned by getValue instead of the ordinal.
 */
package app.device.model;

public enum LightKind {
    HALO((byte) 0),
    LED((byte) 1),
    NEON((byte) 2),
    OTHER((byte) 3);

    LightKind(byte value) {
        this.value = value;
    }

    private final byte value;

    public final byte getValue() {
        return value;
    }
}
