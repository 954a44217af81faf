/*
 * Keeps up to eight one-byte slot values whose presence is marked by the bits of a flags byte. The
 * read-payload format is the flags byte followed by one value for each set bit, in order from bit
 * 0 to bit 7. parsePayload decodes that format and buildPayload writes it back the same way.
 * parseAdvert instead reads a fixed two-byte form: the flags byte, then a byte with one on/off bit
 * per slot. setSlot and getSlotValue address slots 1 to 8 and share flags and values with the
 * codecs.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BitFlagSlots extends Command {
    private static final byte offValue = 0;
    public static final Companion companion = new Companion(null);
    private static final byte onValue = 1;
    private static final byte latestValue = 2;
    /**
     * Bit i set means slot i+1 is present. A slot's position in the payload depends on how many
     * lower bits are also set.
     */
    private byte flags;
    /**
     * Indexed 0 to 7, one entry per slot. Entries whose flag bit is clear keep stale values but
     * are never encoded or returned.
     */
    private final byte[] values = new byte[8];

    public static final byte getOffValue() {
        return offValue;
    }

    public static final byte getOnValue() {
        return onValue;
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.bitFlagSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        int index = offset;
        // The advert copies the flags byte as it is and always uses two bytes, so the returned 2
        // is how far the caller should advance.
        this.flags = advertBytes[index];
        // The second byte packs one on/off bit per slot.
        byte packedValues = advertBytes[index + 1];
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (1 << i);
            // A set bit writes onValue and a clear bit offValue, so a slot turned off reads off.
            this.values[i] = (byte) (mask & packedValues) != 0 ? onValue : offValue;
        }
        return 2;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        int payloadOffset = 1;
        this.flags = readPayload[0];
        // Values are packed. With flags 0x05 the payload is the flags byte, then slot 1's value,
        // then slot 3's value, so payloadOffset only advances on set bits.
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                this.values[i] = readPayload[payloadOffset];
                payloadOffset++;
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        // One byte per present slot plus the flags byte. With three bits set this is 4 bytes.
        byte[] payload = new byte[countSlots() + 1];
        payload[0] = this.flags;
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                payload[payloadOffset] = this.values[i];
                payloadOffset++;
            }
        }
        return payload;
    }

    public final void setSlot(int slot, byte value) {
        // Slots are 1-based and must be 1 to 8; any other slot indexes outside values and throws.
        int index = slot - 1;
        // Bits are only set here, never cleared, so a slot stays in every later buildPayload until
        // a parse replaces flags.
        this.flags = (byte) (this.flags | (byte) (1 << index));
        this.values[index] = value;
    }

    public final byte getSlotValue(int slot) {
        int index = slot - 1;
        byte mask = (byte) (this.flags & (byte) (1 << index));
        if (mask != 0) {
            return this.values[index];
        }
        // A slot whose flag bit is clear reads as offValue, 0.
        return offValue;
    }

    public final int countSlots() {
        // Counts set bits in the low 8 bits of flags; buildPayload uses this to size its array.
        int count = 0;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Exposes the static value constants through the instance held in companion.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final byte getOffValue() {
            return BitFlagSlots.getOffValue();
        }

        public final byte getOnValue() {
            return BitFlagSlots.getOnValue();
        }
    }
}
