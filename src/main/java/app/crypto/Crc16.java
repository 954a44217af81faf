/*
 * Computes a 16-bit CRC over the first length bytes of a buffer. It starts from 0xFFFF and feeds
 * each byte through crcStep, most significant bit first. The one shared instance holds no state,
 * so calls do not affect each other.
 */
package app.crypto;

import app.payload.Uint16;

import kotlin.jvm.internal.Intrinsics;

public final class Crc16 {

    private static final int POLYNOMIAL = 0x8005; // x^16 + x^15 + x^2 + 1
    private static final int INITIAL_VALUE = 0xFFFF;
    public static final Crc16 instance = new Crc16();

    private Crc16() {
    }

    // Shifts one byte, most significant bit first, through the CRC register
    private final Uint16 crcStep(byte b, Uint16 crc) {
        int c = crc.getValue();

        for (int i = 0; i < 8; i++) {
            boolean bit = (b & 0x80) != 0;
            boolean c15 = (c & 0x8000) != 0;
            c = c << 1;
            // The polynomial is XORed in when the bit shifted out of position 15 differs from the
            // input bit. Bits shifted above 16 are only dropped by the final mask.
            if (c15 != bit) {
                c = c ^ POLYNOMIAL;
            }
            b = (byte) (b << 1);
        }
        return Uint16.FACTORY.fromInt(c & 0xFFFF);
    }

    public final Uint16 calculate(byte[] buffer, int length) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        Uint16 crc = Uint16.FACTORY.fromInt(INITIAL_VALUE);

        // A length of zero or less skips the loop and returns 0xFFFF. A length beyond the buffer
        // size throws ArrayIndexOutOfBoundsException.
        int last = length - 1;
        if (last >= 0) {
            int index = 0;
            while (true) {
                crc = crcStep(buffer[index], crc);
                if (index == last) {
                    break;
                }
                index++;
            }
        }
        return crc;
    }

    public static Uint16 calculateWithDefaults(Crc16 crc16, byte[] buffer, int length, int mask, Object marker) {
        // When bit value 2 is set in mask, the passed length is ignored and 14 bytes are
        // checksummed.
        if ((mask & 2) != 0) {
            length = 14;
        }
        return crc16.calculate(buffer, length);
    }
}
