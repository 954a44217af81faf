package app.user

/**
 * User slots of a device pairing. The id is the user id sent to the device and stored in
 * PairedDevice; UserCommand.Roles.roleName gives 1 "admin", 2 "family", others "guest".
 */
enum class UserSlot(val id: Byte) {
    ADMIN(1),
    USER(2),
    GUEST(3);

    companion object {
        fun fromByte(b: Byte): UserSlot = values().first { it.id == b }
    }
}
