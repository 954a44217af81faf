/*
 * Maps each gate layout to a byte code from 0 to 3, read through getValue rather than the ordinal.
 */
package app.device.model;

public enum GateType {
    GATE_ONE_BUTTON((byte) 0),
    GATE_TWO_BUTTONS((byte) 1),
    GATE_WITH_WICKET((byte) 2),
    TWO_GATES((byte) 3);

    GateType(byte value) {
        this.value = value;
    }

    private final byte value;

    public final byte getValue() {
        return value;
    }
}
