/*
 * Holds a fixed 16-byte buffer that is filled from a read payload of exactly that length and
 * handed out only as copies. buildPayload returns null.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.Intrinsics;

public final class RawBuffer extends Command {
    private final byte[] buffer = new byte[16];

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.rawBufferOpcode();
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        // A payload of any other length, including an empty one, is ignored, and the buffer keeps
        // its earlier contents (zeros at first).
        if (readPayload.length != this.buffer.length) {
            return;
        }
        byte[] target = this.buffer;
        System.arraycopy(readPayload, 0, target, 0, target.length);
    }

    @Override
    public byte[] buildPayload() {
        return null;
    }

    /**
     * Each call allocates a new array, so writing to the result never changes the internal buffer.
     */
    public final byte[] copyBuffer() {
        byte[] copy = new byte[this.buffer.length];
        byte[] source = this.buffer;
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }
}
