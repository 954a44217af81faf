/*
 * Splits a 16-bit value into its high and low bytes and joins two bytes back, with the low byte
 * treated as unsigned.
 */
package ota.update;

public final class ByteUtils {

    public static final ByteUtils INSTANCE = new ByteUtils();

    private ByteUtils() {

    }

    public final byte highByte(int value) {
        return (byte) (value >> 8);
    }
    /**
     * The high byte keeps its sign: (0x12, 0x34) gives 0x1234, but a high byte of 0xFF gives a
     * negative result.
     */
    public final int combineBytes(byte high, byte low) {
        return ((high << 8) + (low & 0xff));
    }
    public final byte lowByte(int value) {
        return (byte) (value & 0xFF);
    }
}
