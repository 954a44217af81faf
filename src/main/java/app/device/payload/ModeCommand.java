/*
 * Read-only command that splits an incoming payload into a leading kind byte and the remaining
 * body bytes. It cannot be encoded, because buildPayload yields null. Six of the numbered kind
 * constants are exposed through static getters. The Constants companion delegates to those same
 * getters. The other kinds stay private to the class.
 */
package app.device.payload;

import R.FrameCodes;

public final class ModeCommand extends Command {

    public static final Constants Companion = new Constants();

    private static final byte KIND_1 = 1;

    private static final byte KIND_2 = 2;

    private static final byte KIND_PATCH_ID = 3;

    private static final byte KIND_HARDWARE_ID = 4;

    private static final byte KIND_OTA_ID = 5;

    private static final byte KIND_CHANNEL_ID = 6;


    private static final byte KIND_SERIAL_NUMBER = 16;

    private static final byte KIND_17 = 17;

    private static final byte KIND_VENDOR_ID = 18;

    private static final byte KIND_19 = 19;

    private static final byte KIND_20 = 20;

    private static final byte KIND_21 = 21;

    /**
     * First byte of the most recently parsed payload.
     */
    private byte header;

    /**
     * Payload bytes after the first. It is null until a non-empty payload is parsed, and an empty
     * array after a one-byte payload.
     */
    private byte[] body;

    public static final byte getChannelIdKind() {
        return KIND_CHANNEL_ID;
    }

    public static final byte getHardwareIdKind() {
        return KIND_HARDWARE_ID;
    }

    public static final byte getOtaIdKind() {
        return KIND_OTA_ID;
    }

    public static final byte getPatchIdKind() {
        return KIND_PATCH_ID;
    }

    public static final byte getSerialNumberKind() {
        return KIND_SERIAL_NUMBER;
    }

    public static final byte getVendorIdKind() {
        return KIND_VENDOR_ID;
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueW();
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        // An empty payload leaves header and body as they were.
        if (readPayload.length < 1) {
            return;
        } else {
            this.header = readPayload[0];
            this.body = new byte[readPayload.length - 1];
            byte[] byteArray = this.body;
            // The bytes are copied rather than shared, so later changes to readPayload do not
            // reach body.
            System.arraycopy(readPayload, 1, byteArray, 0, byteArray.length);
            return;
        }
    }

    @Override
    public byte[] buildPayload() {
        // Returns null, not an empty array.
        return null;
    }

    /**
     * Returns the internal array itself, so a caller's edits change this command's state.
     */
    public final byte[] getBody() {
        return body;
    }

    /**
     * Instance accessors that mirror the static kind getters one for one.
     */
    public static final class Constants {

        private Constants() {
        }

        public final byte getChannelIdKind() {
            return ModeCommand.getChannelIdKind();
        }

        public final byte getHardwareIdKind() {
            return ModeCommand.getHardwareIdKind();
        }

        public final byte getOtaIdKind() {
            return ModeCommand.getOtaIdKind();
        }

        public final byte getPatchIdKind() {
            return ModeCommand.getPatchIdKind();
        }

        public final byte getSerialNumberKind() {
            return ModeCommand.getSerialNumberKind();
        }

        public final byte getVendorIdKind() {
            return ModeCommand.getVendorIdKind();
        }

    }

}
