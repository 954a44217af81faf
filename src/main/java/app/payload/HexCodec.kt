package app.payload

import kotlin.math.abs

/**
 * Hex text of byte arrays (two upper-case digits per byte, no separators) and a tolerant
 * comparison of doubles.
 */
object HexCodec {
    /** Colour parts travel as words of value x 10000, so 1e-4 is the default tolerance. */
    private const val DEFAULT_TOLERANCE = 0.0001

    fun toHex(bytes: ByteArray): String = bytes.toHexString(HexFormat.UpperCase)

    fun fromHex(hex: String): ByteArray = hex.hexToByteArray()

    @JvmOverloads
    fun nearlyEqual(a: Double, b: Double, tolerance: Double = DEFAULT_TOLERANCE): Boolean {
        return abs(a - b) < tolerance
    }
}
