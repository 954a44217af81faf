/*
 * Keeps up to eight slots, each made of an HslColor and a 16-bit lightness, with presence marked
 * by the bits of a flags byte. parseAdvert and parsePayload read the flags byte followed by 6
 * color bytes per set bit, and leave the stored lightness as it was. buildPayload writes 8 bytes
 * per set bit: the color, then the lightness in little-endian order. It also logs the payload in
 * hex. setColor, or its $default bridge, is the only way a slot's lightness changes.
 */
package app.device.payload;

import R.FrameCodes;
import app.payload.HexCodec;
import app.payload.HslColor;
import app.payload.Logger;
import app.payload.Uint16;
import java.nio.ByteOrder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LightColorSlots extends Command {
    public static final Companion companion = new Companion(null);
    private static final int defaultIntensity = 5;
    private byte flags;
    /**
     * One color per slot, indexed 0 to 7.
     */
    private final HslColor[] colors = new HslColor[8];
    /**
     * Starts at 0 for every slot and changes only through setColor.
     */
    private final Uint16[] lightness = new Uint16[8];

    /**
     * Fills every slot so that getColor and buildPayload find objects before any parse or set.
     */
    public LightColorSlots() {
        for (int i = 0; i < 8; i++) {
            this.colors[i] = new HslColor();
            this.lightness[i] = Uint16.FACTORY.fromInt(0);
        }
    }

    /**
     * Bridge for Kotlin default arguments. Bit 4 of mask marks the third argument, intensity, as
     * omitted, which substitutes defaultIntensity, 5.
     */
    public static void setColor$default(
            LightColorSlots lightColorSlots,
            int slot,
            HslColor color,
            int intensity,
            int mask,
            Object marker
    ) {
        if ((mask & 4) != 0) {
            intensity = defaultIntensity;
        }
        lightColorSlots.setColor(slot, color, intensity);
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.lightColorSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        this.flags = advertBytes[offset];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                // Each present slot reads 6 bytes. The return value is 1 plus 6 per set bit, so
                // two slots give 13.
                this.colors[i] = HslColor.FACTORY.read(advertBytes, offset + payloadOffset);
                payloadOffset += 6;
            }
        }
        return payloadOffset;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        this.flags = readPayload[0];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            // Steps 6 bytes per flagged slot, the same as the advert form, and reads only colors.
            if ((byte) (this.flags & (byte) (1 << i)) != 0) {
                this.colors[i] = HslColor.FACTORY.read(readPayload, payloadOffset);
                payloadOffset += 6;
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
        // Each slot takes 6 color bytes followed by a 2-byte little-endian lightness.
        byte[] payload = new byte[(count * 8) + 1];
        payload[0] = this.flags;
        // With three flagged slots the array is 25 bytes, and the slots start at offsets 1, 9 and
        // 17.
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask2 = (byte) (this.flags & (byte) (1 << i));
            if (mask2 != 0) {
                HslColor color = this.colors[i];
                if (color != null) {
                    color.writeTo(payload, payloadOffset);
                }
                // Lightness takes the slot's bytes 6 and 7. For a slot at offset 1 the color fills
                // 1 to 6, lightness 7 to 8, and the next slot starts at 9.
                int lightOffset = payloadOffset + 6;
                Uint16 intensity = this.lightness[i];
                if (intensity != null) {
                    intensity.writeTo(payload, lightOffset, ByteOrder.LITTLE_ENDIAN);
                }
                // The offset advances by 8 even when an entry is null, so every later slot keeps
                // its place.
                payloadOffset += 8;
            }
        }
        Logger instance = Logger.INSTANCE;
        // Each build passes the payload's hex text to Logger.error under the tag LIGHTENESS.
        instance.error("LIGHTENESS", "" + HexCodec.INSTANCE.toHex(payload));
        return payload;
    }

    /**
     * Slot is 1-based. It sets the flag bit, stores color.copy(), and stores intensity as a Uint16
     * built by fromInt.
     */
    public final void setColor(int slot, HslColor color, int intensity) {
        Intrinsics.checkNotNullParameter(color, "color");
        int index = slot - 1;
        this.flags = (byte) (this.flags | (byte) (1 << index));
        this.colors[index] = color.copy();
        this.lightness[index] = Uint16.FACTORY.fromInt(intensity);
    }

    /**
     * Returns a copy for a flagged slot, and a new default HslColor when the slot is not flagged
     * or holds null.
     */
    public final HslColor getColor(int slot) {
        int index = slot - 1;
        byte mask = (byte) (this.flags & (byte) (1 << index));
        if (mask != 0) {
            HslColor color = this.colors[index];
            if (color != null) {
                Intrinsics.checkNotNull(color);
                return color.copy();
            }
        }
        return new HslColor();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
