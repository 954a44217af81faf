/*
 * Keeps up to eight 3-byte EnvironmentPayload colors, each marked present by a bit of a flags
 * byte. Adverts and read payloads share one layout: the flags byte, then 3 bytes for each set bit,
 * in bit order. parseAdvert and parsePayload fill colors from that layout, and buildPayload writes
 * the last parsed state back the same way.
 */
package app.device.payload;

import R.FrameCodes;
import app.payload.EnvironmentPayload;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RgbSlots extends Command {
    public static final Companion companion = new Companion(null);
    private static final int defaultIntensity = 5;
    private byte flags;
    /**
     * One entry per slot, indexed 0 to 7. Private and replaced only by the constructor and the two
     * parse methods.
     */
    private final EnvironmentPayload[] colors = new EnvironmentPayload[8];

    /**
     * Starts every slot with a fresh EnvironmentPayload, so buildPayload finds objects before any
     * parse.
     */
    public RgbSlots() {
        for (int i = 0; i < 8; i++) {
            this.colors[i] = new EnvironmentPayload();
        }
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.rgbSlotsOpcode();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {
        Intrinsics.checkNotNullParameter(advertBytes, "advertBytes");
        this.flags = advertBytes[offset];
        int payloadOffset = 1;
        for (int i = 0; i < 8; i++) {
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                // Each present slot reads 3 bytes from offset plus payloadOffset. The return value
                // is 1 plus 3 per set bit, so four slots give 13.
                this.colors[i] = EnvironmentPayload.FACTORY.read(advertBytes, offset + payloadOffset);
                payloadOffset += 3;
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
            byte mask = (byte) (this.flags & (byte) (1 << i));
            if (mask != 0) {
                // Slots that are not flagged keep their previous objects, but buildPayload skips
                // them.
                this.colors[i] = EnvironmentPayload.FACTORY.read(readPayload, payloadOffset);
                payloadOffset += 3;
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
        // Three bytes per present slot plus the flags byte. Two slots give 7.
        byte[] payload = new byte[(count * 3) + 1];
        payload[0] = this.flags;
        int payloadOffset = 1;
        for (int i2 = 0; i2 < 8; i2++) {
            byte mask2 = (byte) (this.flags & (byte) (1 << i2));
            if (mask2 != 0) {
                EnvironmentPayload color = this.colors[i2];
                // A null entry still advances by 3, leaving zeros, so the slots after it stay
                // aligned.
                if (color != null) {
                    color.writeTo(payload, payloadOffset);
                }
                payloadOffset += 3;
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
