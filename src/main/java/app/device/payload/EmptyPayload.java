/*
 * Command with no body: parsing only rejects a null array, and building always returns a
 * zero-length array.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyPayload extends Command {
    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.emptyPayloadOpcode();
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
    }

    @Override
    public byte[] buildPayload() {
        return new byte[0];
    }
}
