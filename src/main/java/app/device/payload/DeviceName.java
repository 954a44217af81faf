/*
 * Holds a device name that is decoded from a UTF-8 payload or set directly. On both paths the name
 * is trimmed of leading and trailing characters with codes up to 32. buildPayload encodes the name
 * as UTF-8 and truncates the result to at most 16 bytes. It returns an empty array while no name
 * has been set or parsed.
 */
package app.device.payload;

import R.FrameCodes;
import java.nio.charset.Charset;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class DeviceName extends Command {
    private String deviceName;

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.deviceNameOpcode();
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        String text = new String(readPayload, Charsets.UTF_8);
        // Two-phase trim: first start advances past whitespace, then end retreats past it. "  Lamp
        // \n" becomes "Lamp", and a string of only whitespace becomes the empty string because
        // start passes end.
        int start = 0;
        int end = text.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            // Any char at or below 32 counts as whitespace, which includes space and the ASCII
            // control characters.
            boolean isWhitespace = Intrinsics.compare(text.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        String substring = text.subSequence(start, end + 1).toString();
        this.deviceName = substring;
    }

    @Override
    public byte[] buildPayload() {
        String deviceName = this.deviceName;
        // Before any parse or setDeviceName the name is null, and the payload is then zero bytes.
        if (deviceName == null) {
            return new byte[0];
        }
        Intrinsics.checkNotNull(deviceName);
        Charset charset = Charsets.UTF_8;
        byte[] bytes = deviceName.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // The limit counts bytes, not characters: a 20-byte encoded name keeps only its first 16
        // bytes.
        int copyLength = Math.min(16, bytes.length);
        byte[] buffer = new byte[copyLength];
        String deviceName2 = this.deviceName;
        Intrinsics.checkNotNull(deviceName2);
        byte[] bytes2 = deviceName2.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
        System.arraycopy(bytes2, 0, buffer, 0, copyLength);
        return buffer;
    }

    /**
     * Applies the same trim as parsePayload, so a name that is set and a name that is parsed are
     * normalised alike.
     */
    public final void setDeviceName(String deviceName) {
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        int start = 0;
        int end = deviceName.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            boolean isWhitespace = Intrinsics.compare(deviceName.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        String substring = deviceName.subSequence(start, end + 1).toString();
        this.deviceName = substring;
    }
}
