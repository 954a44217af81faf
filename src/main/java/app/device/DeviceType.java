/*
 * Maps integer device-type codes to constants. fromCode scans every constant and returns UNKNOWN
 * when none matches, and isPairable picks out a fixed subset of types.
 */
package app.device;

public enum DeviceType {

    MANUFACTURING(0),
    FACTORY(1),
    PUBLIC(2),
    PRIVATE(3),
    GROUP_MEMBER(4),
    GROUP_LOST(5),
    CONNECTION_REQ(6),
    NOT_SYNCHRONIZED(7),
    OTA(9),
    SWAYBOX_DEVICE(15),
    UNKNOWN(255);

    private final int code;

    DeviceType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public static final Companion companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final DeviceType fromCode(int code){
            for (DeviceType deviceType: DeviceType.values()) {
                if (deviceType.getCode() == code) {
                    return deviceType;
                }
            }

            // Codes with no constant, such as 8, end up here, and so does 255.
            return DeviceType.UNKNOWN;
        }
    }

    /**
     * True only for FACTORY, PUBLIC, PRIVATE and OTA; every other constant, UNKNOWN included,
     * gives false.
     */
    public final boolean isPairable(){
        return this == DeviceType.FACTORY
                || this == DeviceType.PUBLIC
                || this == DeviceType.PRIVATE
                || this == DeviceType.OTA;
    }
}
