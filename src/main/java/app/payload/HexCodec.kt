package app.payload

import kotlin.math.abs

/**
 * Hex text of byte arrays (two upper-case digits per byte, no separators) and a tolerant
 * comparison of doubles.
 */
object HexCodec {
    private const val DIGITS = "0123456789ABCDEF"

    /** Colour parts travel as words of value x 10000, so 1e-4 is the default tolerance. */
    private const val DEFAULT_TOLERANCE = 0.0001

    fun toHex(bytes: ByteArray): String {
        val out = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            out.append(DIGITS[v ushr 4]).append(DIGITS[v and 0x0F])
        }
        return out.toString()
    }

    fun fromHex(hex: String): ByteArray {
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            out[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        }
        return out
    }

    @JvmOverloads
    fun nearlyEqual(a: Double, b: Double, tolerance: Double = DEFAULT_TOLERANCE): Boolean {
        return abs(a - b) < tolerance
    }
}
