/*
 * Keeps up to eight 4-byte PackedHslColor slots, each marked present by one bit of a flags byte.
 * Adverts and read payloads share one layout: the flags byte, then 4 bytes for each set bit, in
 * bit order. parseAdvert and parsePayload fill colors from that layout, and buildPayload writes it
 * back. setColor and getColor work on 1-based slots through the same flags and colors fields.
 */
package app.device.payload;

import R.FrameCodes;
import app.payload.PackedHslColor;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ColorSlots extends Command {
    public static final Companion companion = new Companion(null);
    private static final int defaultIntensity = 5;
    private byte flags;
    /**
     * One color per slot, indexed 0 to 7.
     */
    private final PackedHslColor[] colors = new PackedHslColor[8];

    /**
     * Every slot starts with a fresh PackedHslColor, so getColor and buildPayload find an object
     * even before any parse.
     */
    public ColorSlots() {
        for (int i = 0; i < 8; i++) {
            this.colors[i] = new PackedHslColor();
        }
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.colorSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        this.flags = advertBytes[offset];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                // Each present slot uses 4 bytes read from offset plus payloadOffset, so slots
                // that are not flagged use no space.
                this.colors[i] = PackedHslColor.PACKED_FACTORY.read(advertBytes, offset + payloadOffset);
                payloadOffset += 4;
            }
        }
        // Returns 1 plus 4 bytes per set bit. Two flagged slots give 9.
        return payloadOffset;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        this.flags = readPayload[0];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                this.colors[i] = PackedHslColor.PACKED_FACTORY.read(readPayload, payloadOffset);
                payloadOffset += 4;
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                count++;
            }
        }
        // Four bytes per present slot plus the flags byte. Three slots give 13 bytes.
        byte[] payload = new byte[(count * 4) + 1];
        payload[0] = this.flags;
        int payloadOffset = 1;
        for (int i2 = 0; i2 < 8; i2++) {
            byte mask2 = (byte) (this.flags & (byte) (1 << i2));
            if (mask2 != 0) {
                PackedHslColor color = this.colors[i2];
                // A null entry still advances by 4, leaving zeros, so later slots stay at the
                // offsets a reader expects.
                if (color != null) {
                    color.writeTo(payload, payloadOffset);
                }
                payloadOffset += 4;
            }
        }
        return payload;
    }

    /**
     * Slot is 1-based. It sets the slot's flag bit and stores what color.copy() returns, not the
     * caller's object.
     */
    public final void setColor(int slot, PackedHslColor color) {
        Intrinsics.checkNotNullParameter(color, "color");
        int index = slot - 1;
        this.flags = (byte) (this.flags | (byte) (1 << index));
        this.colors[index] = color.copy();
    }

    /**
     * Returns a copy for a flagged slot, and a new default PackedHslColor when the slot is not
     * flagged or holds null.
     */
    public final PackedHslColor getColor(int slot) {
        int index = slot - 1;
        byte mask = (byte) (this.flags & (byte) (1 << index));
        if (mask != 0) {
            PackedHslColor color = this.colors[index];
            if (color != null) {
                Intrinsics.checkNotNull(color);
                return color.copy();
            }
        }
        return new PackedHslColor();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
