/*
 * Maps boiler states to one-byte codes and back. Each constant stores its code as a byte. toBytes
 * wraps that byte in a new one-element array, and the companion's fromCode scans every constant in
 * turn.
 */
package app.device;

public enum BoilerState {

    STB(0),
    NOT_PRESENT(2),
    ERROR(4),
    SLEEP(6),
    HEATING_TO_BOIL(8),
    BOILED(10),
    HEATING_TO_SETPOINT(12),
    HEATED_TO_SETPOINT(14),
    HEATING_TO_SETPOINT_KEEP(16),
    KEEP(18),
    HEATING_TO_BOIL_KEEP(20),
    BOILED_KEEP(22),
    HEATING_TO_PURIFY(24),
    PURIFYING(26),
    PURIFIED(28);

    private byte code;

    BoilerState(int code) {
        this.code = (byte) code;
    }

    public static final Companion companion = new Companion();

    public final byte[] toBytes() {
        return new byte[] {code};
    }

    public final byte getCode() {
        return code;
    }

    public static final class Companion {

        private Companion() {
        }

        public final BoilerState fromCode(byte code){
            for (BoilerState config: BoilerState.values()) {
                if (config.getCode() == code) {
                    return config;
                }
            }

            // An unmatched byte, such as an odd value like 1, falls back to NOT_PRESENT instead of
            // failing.
            return BoilerState.NOT_PRESENT;
        }
    }
}
