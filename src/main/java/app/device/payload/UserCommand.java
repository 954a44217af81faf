/*
 * Encodes and decodes a fixed 26-byte user record: type at byte 0, access level at byte 1, an
 * 8-byte UTF-8 name at bytes 2-9 and a 16-byte token at bytes 10-25. parsePayload and buildPayload
 * trim the name at both ends before use. The setters supply the fields that buildPayload writes.
 * The Roles companion exposes some role constants and maps an access level number to a role label.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.text.Charsets;

/**
 * Command carrying a user's type, access level, name and token.
 */
public final class UserCommand extends Command {

    /**
     * Roles 0, 2 and 3 have getters here and on the companion; ROLE_1 has none.
     */
    public static final Roles Companion = new Roles();
    private static final byte ROLE_0 = 0;
    private static final byte ROLE_1 = 1;
    private static final byte ROLE_2 = 2;
    private static final byte ROLE_3 = 3;
    private byte mType;
    private String mName;
    private byte mAccessLevel;
    private byte[] mToken;


    public UserCommand() {
    }


    public static final byte getRole3() {
        return ROLE_3;
    }

    public static final byte getRole0() {
        return ROLE_0;
    }

    public static final byte getRole2() {
        return ROLE_2;
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueX();
    }

    @Override
    public void parsePayload(byte[] readPayload) {

        // A payload shorter than 26 bytes is ignored as a whole and leaves every field unchanged.
        // Bytes after the 26th are ignored.
        if (readPayload.length >= 26) {
            mType = readPayload[0];
            mAccessLevel = readPayload[1];
            byte[] packedName = new byte[8];
            System.arraycopy(readPayload, 2, packedName, 0, 8);

            // Zero padding decodes as NUL characters, which the trim removes because they sort
            // below a space. A multibyte character cut at the 8-byte boundary decodes as U+FFFD,
            // which the trim keeps.
            String name = new String(packedName, Charsets.UTF_8);
            CharSequence temp = name;
            int len = name.length();
            int start = 0;
            int end = len - 1;
            int flag = 0;

            // Trim characters up to and including a space from both ends.
            while (start <= end) {

                boolean match;
                // flag 0 scans from the front; the first character above a space switches to flag
                // 1, which scans from the back.
                if (temp.charAt(flag == 0 ? start : end) <= ' ') {
                    match = true;
                } else {
                    match = false;
                }

                if (flag == 0) {
                    if (!match) {
                        flag = 1;
                    } else {
                        ++start;
                    }
                } else {
                    if (!match) {
                        break;
                    }
                    --end;
                }
            }

            // A name that is all padding ends with start = len and end = len - 1, giving an empty
            // string.
            mName = temp.subSequence(start, end + 1).toString();
            mToken = new byte[16];
            // The token is always replaced by a new 16-byte copy of bytes 10-25.
            System.arraycopy(readPayload, 10, mToken, 0, mToken.length);
        }

    }


    @Override
    public byte[] buildPayload() {
        // Fixed size; any part not written below stays zero.
        byte[] mPayload = new byte[26];
        mPayload[0] = mType;
        mPayload[1] = mAccessLevel;
        String name = mName;
        if (name != null) {

            CharSequence temp = name;

            int len = name.length();
            int start = 0;
            int end = len - 1;
            int flag = 0;

            // Trim characters up to and including a space from both ends.
            while (start <= end) {

                boolean match;
                if (temp.charAt(flag == 0 ? start : end) <= ' ') {
                    match = true;
                } else {
                    match = false;
                }

                if (flag == 0) {
                    if (!match) {
                        flag = 1;
                    } else {
                        ++start;
                    }
                } else {
                    if (!match) {
                        break;
                    }
                    --end;
                }
            }

            String value = temp.subSequence(start, end + 1).toString();
            byte[] temporal = value.getBytes(Charsets.UTF_8);
            // A name longer than 8 encoded bytes is cut at 8, which can split a multibyte
            // character. Shorter names leave the rest zero.
            System.arraycopy(temporal, 0, mPayload, 2, Math.min(temporal.length, 8));
        }

        byte[] token = mToken;
        if (token != null) {
            // A longer token is cut to 16 bytes; a shorter one leaves the remaining bytes zero.
            System.arraycopy(token, 0, mPayload, 10, Math.min(token.length, 16));
        }

        return mPayload;
    }


    public final void setType(byte type) {

        mType = type;
    }

    public final void setName(String name) {
        mName = name;
    }

    public final void setLevel(byte accessLevel) {
        mAccessLevel = accessLevel;
    }

    public final void setToken(byte[] token) {
        // Keeps the caller's array; its bytes are only copied into the payload when it is built.
        mToken = token;
    }

    public final byte getLevel() {
        return mAccessLevel;
    }

    /**
     * Role names by access level: 1 is admin, 2 is family, any other level is guest.
     */
    public static final class Roles {
        private Roles() {
        }

        public final byte getRole3() {
            return UserCommand.getRole3();
        }

        /**
         * Takes an int, so a byte level such as one from getLevel widens first; a negative byte
         * stays negative and falls to guest.
         */
        public final String roleName(int level) {
            switch (level) {
                case 1:
                    return "admin";

                case 2:
                    return "family";

                default:
                    return "guest";
            }
        }

        public final byte getRole0() {
            return UserCommand.getRole0();
        }

        public final byte getRole2() {
            return UserCommand.getRole2();
        }

    }

}
