/*
 * Maps the off, on and latest power states to byte codes 0, 1 and 2.
 */
package app.device.model;

public enum PowerState {
    OFF((byte) 0),
    ON((byte) 1),
    LATEST((byte) 2);

    PowerState(byte value) {
        this.value = value;
    }

    private final byte value;

    public final byte getValue() {
        return value;
    }
}
