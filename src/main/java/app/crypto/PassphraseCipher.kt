/*
 * Turns a passphrase and a Bluetooth MAC address into a 16-byte AES key, and uses such keys to
 * encrypt and decrypt raw blocks. derivePassphraseKey checks the address and makes a salt from its
 * six hex pairs. It then trims the passphrase and runs PBKDF2 through deriveKey. createCredentials
 * stores the resulting key, the address and the user id in a PairedDevice. encrypt and decrypt
 * hold no state, so they can be called in any order.
 */
package app.crypto

import android.bluetooth.BluetoothAdapter
import app.payload.HexCodec
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object PassphraseCipher {
    private const val ALGORITHM = "AES"

    /**
     * NoPadding means any input to encrypt or decrypt must be a whole number of 16-byte AES
     * blocks; a 20-byte input makes doFinal throw IllegalBlockSizeException, which is caught
     * below.
     */
    private const val TRANSFORMATION = "$ALGORITHM/ECB/NoPadding"

    /**
     * 1000 iterations of HMAC-SHA1 with a 128-bit output make encoded 16 bytes long, which is an
     * AES-128 key.
     */
    private fun deriveKey(password: CharArray, salt: ByteArray): SecretKey {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
            PBEKeySpec(password, salt, 1000, 128)
        )
    }

    fun createCredentials(
        deviceMacAddress: String,
        userId: Byte,
        userPassword: String
    ): PairedDevice {
        return PairedDevice().apply {
            address = deviceMacAddress
            // An invalid address makes derivation return null, and deviceKey then keeps whatever
            // value PairedDevice starts with.
            derivePassphraseKey(userPassword, deviceMacAddress)?.let { deviceKey = it }
            // The this is needed because inside apply the parameter shadows the property of the
            // same name.
            this.userId = userId
        }
    }

    // The key is derived from the passphrase with the six MAC address bytes as salt
    fun derivePassphraseKey(passphrase: String, deviceAddress: String): ByteArray? {
        // checkBluetoothAddress accepts only the form XX:XX:XX:XX:XX:XX with upper-case hex, so
        // past this check there are always six parts.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            return null
        }
        val items = Regex(":").split(deviceAddress, 0)
        // Drops trailing empty strings, as a Java split with limit 0 does; for AA:BB:CC:DD:EE:FF
        // no part is empty, so all six are kept and the salt is filled exactly.
        val list = if (items.isNotEmpty()) {
            val iterator = items.listIterator(items.size)
            var list = emptyList<String>()
            while (iterator.hasPrevious()) {
                if (iterator.previous().isEmpty()) {
                    continue
                }
                list = items.take(iterator.nextIndex() + 1)
                break
            }
            list
        } else {
            emptyList()
        }
        val hexArray = list.toTypedArray()
        val saltForPassKey = ByteArray(6)
        var i = 0
        for (hex in hexArray) {
            // Only the first byte that HexCodec returns for each part is used.
            saltForPassKey[i] = HexCodec.fromHex(hex)[0]
            i++
        }
        return try {
            // Strip leading and trailing whitespace and control characters
            var startIndex = 0
            var endIndex = passphrase.length - 1
            var startFound = false
            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                // Any char at or below the space counts as blank, including tab and newline, so "
                // pw\n" becomes "pw".
                val isBlank = passphrase[index] <= ' '
                if (!startFound) {
                    if (!isBlank) startFound = true else startIndex++
                } else {
                    if (!isBlank) break else endIndex--
                }
            }
            // An empty or all-blank passphrase leaves startIndex one past endIndex, which gives an
            // empty password here.
            val password = passphrase.subSequence(startIndex, endIndex + 1).toString().toCharArray()
            deriveKey(password, saltForPassKey).encoded
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Uses the same cipher setup as encrypt, in decrypt mode; caught exceptions are printed and
     * not rethrown.
     */
    fun decrypt(cipherText: ByteArray, key: ByteArray): ByteArray {
        var plainText = cipherText
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val keySpec = SecretKeySpec(key, ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            plainText = cipher.doFinal(cipherText)
        } catch (ie: BadPaddingException) {
            ie.printStackTrace()
        } catch (ie: NoSuchAlgorithmException) {
            ie.printStackTrace()
        } catch (ie: NoSuchPaddingException) {
            ie.printStackTrace()
        } catch (ie: InvalidKeyException) {
            ie.printStackTrace()
        } catch (ie: IllegalBlockSizeException) {
            ie.printStackTrace()
        }

        return plainText
    }

    fun encrypt(plainText: ByteArray, key: ByteArray): ByteArray {
        // A failed encryption gives no bytes, never the plain text.
        var cipherText = ByteArray(0)
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val keySpec = SecretKeySpec(key, ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            cipherText = cipher.doFinal(plainText)
        } catch (ie: BadPaddingException) {
            ie.printStackTrace()
        } catch (ie: NoSuchAlgorithmException) {
            ie.printStackTrace()
        } catch (ie: NoSuchPaddingException) {
            ie.printStackTrace()
        } catch (ie: InvalidKeyException) {
            ie.printStackTrace()
        } catch (ie: IllegalBlockSizeException) {
            ie.printStackTrace()
        }

        return cipherText
    }
}
