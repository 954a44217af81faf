/*
 * Maps each switch type to a byte code from 0 to 3; unlike ButtonSwitchType, CLASSIC_SINGLE is 1
 * and BELL_SINGLE is 2.
 */
package app.device.model;

public enum SwitchType {
    NO_SWITCH((byte) 0),
    CLASSIC_SINGLE((byte) 1),
    BELL_SINGLE((byte) 2),
    BELL_DOUBLE((byte) 3);

    SwitchType(byte value) {
        this.value = value;
    }

    private final byte value;

    public final byte getValue() {
        return value;
    }
}
