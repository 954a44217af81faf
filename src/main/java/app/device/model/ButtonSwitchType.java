/*
 * Maps each button switch type to a byte code from 0 to 3 through getValue; CLASSIC_SINGLE and
 * BELL_SINGLE have the opposite codes to those in SwitchType.
 */
package app.device.model;

public enum ButtonSwitchType {
    NO_SWITCH((byte) 0),
    BELL_SINGLE((byte) 1),
    CLASSIC_SINGLE((byte) 2);

    ButtonSwitchType(byte value) {
        this.value = value;
    }

    private final byte value;

    public final byte getValue() {
        return value;
    }
}
