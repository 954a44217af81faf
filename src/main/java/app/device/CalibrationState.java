/*
 * Maps calibration states to wrapped raw values and back. Each constant converts its integer
 * through Uint8.FACTORY once, at construction. The companion's fromValue scans every constant,
 * comparing with equals rather than identity.
 */
package app.device;

import app.payload.Uint8;

import kotlin.jvm.internal.Intrinsics;

public enum CalibrationState {

    STAND_BY(0),
    MOVING_DOWN(1),
    MOVING_UP(2),
    PREPARE_CALIBRATION(17),
    READY_FOR_AUTOMATIC_CALIBRATION(18),
    READY_FOR_MANUAL_CALIBRATION(19),
    CALIBRATION_DOWN(20),
    CALIBRATION_UP(21),
    FINISH_CALIBRATION(22);

    private final Uint8 value;

    CalibrationState(int rawValue) {
        this.value = Uint8.FACTORY.fromInt(rawValue);
    }

    public final Uint8 getValue() {
        return value;
    }

    public static final Companion companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final CalibrationState fromValue(Uint8 value){
            // A null argument throws here, before any scanning.
            Intrinsics.checkNotNullParameter(value, "value");

            for (CalibrationState config: CalibrationState.values()) {
                if (Intrinsics.areEqual(value, config.getValue())) {
                    return config;
                }
            }

            // A value that matches no constant falls back to STAND_BY rather than failing.
            return CalibrationState.STAND_BY;
        }
    }
}
