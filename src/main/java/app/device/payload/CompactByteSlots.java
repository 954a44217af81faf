/*
 * Decodes up to eight one-byte slot values from a flags byte followed by one value per set bit,
 * either from an advert at an offset or from a whole read payload, and re-encodes them in the same
 * order. The flags and values fields are private and change only in the two parse methods, so
 * buildPayload writes back whatever was last parsed.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CompactByteSlots extends Command {
    public static final Companion companion = new Companion(null);
    private static final byte defaultValue = 1;
    private byte flags;
    private final byte[] values = new byte[8];

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.compactByteSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        int index = offset;
        this.flags = advertBytes[index];
        // index2 walks the advert from the byte after flags, one step per set bit.
        int index2 = index + 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                this.values[i] = advertBytes[index2];
                index2++;
            }
        }
        // Bytes consumed from offset. With offset 4 and two bits set, index2 ends at 7 and the
        // method returns 3.
        return index2 - offset;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        int payloadOffset = 1;
        // Bits that are clear leave their old value entries untouched; those entries are skipped
        // when encoding.
        this.flags = readPayload[0];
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
        // Starts at 1 to make room for the flags byte, so the loop's total is already the array
        // length.
        int count = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                count++;
            }
        }
        // With flags 0x03 the array is 3 bytes: flags, slot 1's value, slot 2's value.
        byte[] payload = new byte[count];
        payload[0] = this.flags;
        int payloadOffset = 1;
        for (int i2 = 0; i2 < 8; i2++) {
            byte mask2 = (byte) (this.flags & (byte) (1 << i2));
            if (mask2 != 0) {
                payload[payloadOffset] = this.values[i2];
                payloadOffset++;
            }
        }
        return payload;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
