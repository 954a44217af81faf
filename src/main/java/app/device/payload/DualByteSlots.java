/*
 * Keeps up to eight slots, each with two bytes, that are flagged by a flags byte and addressed as
 * 1 to 8. parseAdvert and parsePayload read the flags byte, then one byte per set bit, into
 * firstValues. buildPayload writes two bytes per set bit, the first value followed by the second.
 * setSlot is the one method that writes secondValues, and its $default bridge supplies
 * defaultExtra when the second value is omitted.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DualByteSlots extends Command {
    private static final byte defaultExtra = 1;
    public static final Companion companion = new Companion(null);
    private byte flags;
    private final byte[] firstValues = new byte[8];
    /**
     * Filled only by setSlot. Slots that are never set encode 0 as their second byte.
     */
    private final byte[] secondValues = new byte[8];

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.dualByteSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        this.flags = advertBytes[offset];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                this.firstValues[i] = advertBytes[offset + payloadOffset];
                payloadOffset++;
            }
        }
        // Returns 1 plus one byte per set bit, so three flagged slots give 4.
        return payloadOffset;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        this.flags = readPayload[0];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            if ((byte) (this.flags & (byte) (1 << i)) != 0) {
                this.firstValues[i] = readPayload[payloadOffset];
                payloadOffset++;
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        // Two bytes per present slot plus flags. Slots 1 and 3 give 5 bytes: flags, first1,
        // second1, first3, second3.
        byte[] payload = new byte[(countSlots() * 2) + 1];
        payload[0] = this.flags;
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                // The second byte's position is taken before payloadOffset moves by 2, so it lands
                // right after the first.
                int index = payloadOffset + 1;
                payload[payloadOffset] = this.firstValues[i];
                payloadOffset += 2;
                payload[index] = this.secondValues[i];
            }
        }
        return payload;
    }

    /**
     * Bridge for Kotlin default arguments. Bit 4 of mask marks the third argument, second, as
     * omitted, which replaces it with defaultExtra, 1.
     */
    public static void setSlot$default(
            DualByteSlots dualByteSlots,
            int slot,
            byte first,
            byte second,
            int mask,
            Object marker
    ) {
        if ((mask & 4) != 0) {
            second = defaultExtra;
        }
        dualByteSlots.setSlot(slot, first, second);
    }

    public final void setSlot(int slot, byte first, byte second) {
        // Slot is 1-based and must be 1 to 8; any other slot indexes outside the arrays and
        // throws.
        int index = slot - 1;
        this.flags = (byte) (this.flags | (byte) (1 << index));
        this.firstValues[index] = first;
        this.secondValues[index] = second;
    }

    public final byte getFirstValue(int slot) {
        // A slot whose flag bit is clear returns 0, whatever firstValues holds.
        int index = slot - 1;
        byte mask = (byte) (this.flags & (byte) (1 << index));
        if (mask != 0) {
            return this.firstValues[index];
        }
        return 0;
    }

    public final int countSlots() {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                count++;
            }
        }
        return count;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
