/*
 * Turns a shared-module link into a SharedModuleInfo and then writes its fields into
 * ProxiPreferences. fromUri URL-decodes the Uri path and drops one leading slash. It then splits
 * the path on '|' into address, name, user slot and an optional extras field, and splits the
 * extras on '^' into up to five optional values. registerChannels passes the address with each
 * value to its ProxiPreferences setter. It skips any value that is null, and any icon that is
 * empty.
 */
package app.sharedmodule

import android.content.Context
import android.net.Uri
import app.navigation.ProxiPreferences
import app.user.UserSlot
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * The five extras stay private; only the address, name and user slot are public.
 */
data class SharedModuleInfo(
    val address: String,
    val name: String,
    val userSlot: UserSlot,
    private val description: String?,
    private val icon: String?,
    private val secondChannelName: String?,
    private val secondChannelDescription: String?,
    private val secondChannelIcon: String?
) {

    /**
     * name is always written; each other setter runs only when its value is present.
     */
    fun registerChannels(context: Context) {
        // Copies the property into a local that every setter call below receives.
        val address = address

        ProxiPreferences.setDeviceNamePrefix(context, address, name)
        description?.let { ProxiPreferences.setDescriptionPrefix(context, address, it) }
        icon?.let { if (it.isNotEmpty()) ProxiPreferences.setIcon(context, address, it) }
        secondChannelName?.let { ProxiPreferences.setSecondChannelDeviceNamePrefix(context, address, it) }
        secondChannelDescription?.let { ProxiPreferences.setSecondChannelDescriptionPrefix(context, address, it) }
        secondChannelIcon?.let { if (it.isNotEmpty()) ProxiPreferences.setSecondChannelIcon(context, address, it) }
    }

    companion object {

        /**
         * Positions in the '|'-split path.
         */
        private const val addressIndex = 0
        private const val nameIndex = 1
        private const val userSlotIndex = 2
        private const val extrasIndex = 3

        /**
         * Positions in the '^'-split extras field.
         */
        private const val descriptionIndex = 0
        private const val iconIndex = 1
        private const val secondChannelNameIndex = 2
        private const val secondChannelDescriptionIndex = 3
        private const val secondChannelIconIndex = 4

        /** Parses a path of the form "address|name|userSlot|extras", where extras are separated by '^'. */
        fun fromUri(uri: Uri): SharedModuleInfo {
            // Decoding happens before splitting, so a percent-encoded '|' or '^' in the link also
            // acts as a separator.
            var hash = try {
                URLDecoder.decode(uri.path, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                uri.path.toString()
            }

            if (!hash.isEmpty()) {
                if (hash.startsWith("/")) {
                    hash = hash.substring(1)
                }

                // dropLastWhile removes trailing empty pieces, so "a|b|1|" yields three pieces and
                // the extras are absent.
                val split: Array<String> = hash.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // The length limit is checked on the decoded path after the leading slash is
                // removed.
                if (split.size < 3 || hash.length > 5000) {
                    throw IllegalArgumentException("invalid shared module data")
                }

                val address = split[addressIndex]
                val name = split[nameIndex]

                val userSlotStr = split[userSlotIndex]
                // Only a single character up to 3 passes; a non-digit character makes toByte throw
                // NumberFormatException rather than this IllegalArgumentException.
                if (userSlotStr.length != 1 || userSlotStr.toByte() > 3) {
                    throw IllegalArgumentException("wrong user id (length != 1 or value > 3)")
                } else {
                    val userSlot = UserSlot.fromByte(userSlotStr.toByte())
                    val description: String?
                    val icon: String?
                    val secondChannelName: String?
                    val secondChannelDescription: String?
                    val secondChannelIcon: String?

                    if (split.size > extrasIndex && split[extrasIndex].isNotEmpty()) {
                        // Example: "aa:bb|Lamp|2|desc^^Fan" gives extras ["desc", "", "Fan"], so
                        // description is "desc", icon is null because it is empty,
                        // secondChannelName is "Fan", and the rest are null.
                        val extras = split[extrasIndex].split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        description = if (extras.size > descriptionIndex) extras[descriptionIndex] else null
                        // An empty icon becomes null here; an empty description or name stays as
                        // an empty string.
                        icon = if (extras.size > iconIndex && extras[iconIndex].isNotEmpty()) extras[iconIndex] else null
                        secondChannelName = if (extras.size > secondChannelNameIndex) extras[secondChannelNameIndex] else null
                        secondChannelDescription = if (extras.size > secondChannelDescriptionIndex) extras[secondChannelDescriptionIndex] else null
                        secondChannelIcon = if (extras.size > secondChannelIconIndex && extras[secondChannelIconIndex].isNotEmpty()) extras[secondChannelIconIndex] else null
                    }
                    else {
                        description = null
                        icon = null
                        secondChannelName = null
                        secondChannelDescription = null
                        secondChannelIcon = null
                    }

                    return SharedModuleInfo(address, name, userSlot, description, icon, secondChannelName, secondChannelDescription, secondChannelIcon)
                }
            } else {
                throw IllegalArgumentException("no shared module data")
            }
        }

    }

}
