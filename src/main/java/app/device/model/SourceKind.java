/*
 * Maps each source kind to a byte code; EMPTY uses 9, so its code differs from its ordinal.
 */
package app.device.model;

public enum SourceKind {
    ENERGY((byte) 0),
    COLOR((byte) 1),
    EMPTY((byte) 9);

    SourceKind(byte value) {
        this.value = value;
    }

    private final byte value;

    public final byte getValue() {
        return value;
    }
}
