/*
 * Checks HexCodec's conversion between bytes and hex text, the rejection of non-hex input, and its
 * tolerance comparison for colour values.
 */
package app.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HexCodecTest {

    @Test
    public void hexRoundTripAndItsErrors() {
        byte[] all = new byte[256];
        // Casting 128..255 to byte makes them negative, so the encoder must still emit 80..FF for
        // them.
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        String hex = HexCodec.INSTANCE.toHex(all);
        assertEquals("000102", hex.substring(0, 6));
        // Output is uppercase with two characters per byte, so byte 0x7F starts at offset 2 × 127
        // = 254.
        assertEquals("7F80", hex.substring(254, 258));
        assertEquals("FEFF", hex.substring(508));
        assertArrayEquals(all, HexCodec.INSTANCE.fromHex(hex));
        // Decoding also accepts lowercase letters.
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xE6}, HexCodec.INSTANCE.fromHex("fee6"));
        // Uint16 reads the first hex byte as the high byte.
        assertEquals(0xFEE6, Uint16.FACTORY.fromHex("FEE6").getValue());
        try {
            // A non-hex digit must throw IllegalArgumentException; fail runs only if nothing is
            // thrown.
            HexCodec.INSTANCE.fromHex("0G");
            fail("not hex");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void nearlyEqualWithinTheColourPrecision() {
        assertTrue(HexCodec.INSTANCE.nearlyEqual(0.5, 0.50005));
        // The default tolerance accepts a difference of 0.00005 but rejects 0.0002.
        assertFalse(HexCodec.INSTANCE.nearlyEqual(0.5, 0.5002));
        // The third argument replaces the default tolerance, so a difference of 0.02 passes within
        // 0.05.
        assertTrue(HexCodec.INSTANCE.nearlyEqual(0.5, 0.52, 0.05));
    }
}
