/*
 * Holds up to eight one-byte slot values selected by a flags byte. Both parse methods decode the
 * same packed layout, one from an advert at an offset and one from a whole read payload.
 * buildPayload re-encodes that layout from the shared flags and values fields, and getSlotValue
 * reads single slots back out of them.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.Intrinsics;

// Each set bit in the flags byte marks a slot whose value follows in bit order.
public final class ByteFlagSlots extends Command {
    private byte flags;
    private final byte[] values = new byte[8];

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.byteFlagSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        flags = advertBytes[offset];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (flags & (byte) (1 << i));
            if (mask != 0) {
                values[i] = advertBytes[offset + payloadOffset];
                payloadOffset++;
            }
        }
        return payloadOffset;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        flags = readPayload[0];
        int payloadOffset = 1;
        // Slots whose bit is clear keep their previous values, but getSlotValue and buildPayload
        // ignore them.
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (flags & (byte) (1 << i));
            if (mask != 0) {
                values[i] = readPayload[payloadOffset];
                payloadOffset++;
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        // Sized as the flags byte plus one byte per set bit, matching what the parse methods read.
        byte[] payload = new byte[countSlots() + 1];
        payload[0] = flags;
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (flags & (byte) (1 << i));
            if (mask != 0) {
                payload[payloadOffset] = values[i];
                payloadOffset++;
            }
        }
        return payload;
    }

    public final byte getSlotValue(int slot) {
        // Slot is 1-based, so slot 1 tests bit 0. A slot that is not flagged returns 0.
        int index = slot - 1;
        byte mask = (byte) (flags & (byte) (1 << index));
        if (mask != 0) {
            return values[index];
        }
        return 0;
    }

    public final int countSlots() {
        // Counts set bits among the low eight; with flags 0x0B this is 3.
        int count = 0;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (flags & (byte) (1 << i));
            if (mask != 0) {
                count++;
            }
        }
        return count;
    }
}
