/*
 * Decodes a read payload whose first byte is a kind flag and whose remaining bytes are kept whole,
 * to be returned by getBytes. The two kind constants, 0 and 2, are exposed both statically and
 * through companion. buildPayload returns null, so this type only carries data from the device.
 */
package app.device.payload;

import R.FrameCodes;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ByteArrayPayload extends Command {
    private static final byte firmwareVersionKind = 0;
    public static final Companion companion = new Companion(null);
    private static final byte libraryVersionKind = 2;
    /**
     * Stays null until a non-empty payload is parsed.
     */
    private byte[] bytes;
    private byte flag;

    public static final byte getFirmwareVersionKind() {
        return firmwareVersionKind;
    }

    public static final byte getLibraryVersionKind() {
        return libraryVersionKind;
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.byteArrayPayloadOpcode();
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        Intrinsics.checkNotNullParameter(readPayload, "readPayload");
        // An empty payload leaves flag and bytes as they were, so getBytes can still return null
        // afterwards.
        if (readPayload.length > 0) {
            this.flag = readPayload[0];
            // For a 5-byte payload, flag takes byte 0 and data receives the 4 bytes that follow.
            byte[] data = new byte[readPayload.length - 1];
            this.bytes = data;
            Intrinsics.checkNotNull(data);
            byte[] bytes = this.bytes;
            Intrinsics.checkNotNull(bytes);
            System.arraycopy(readPayload, 1, data, 0, bytes.length);
        }
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by a caller show through here.
     */
    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public byte[] buildPayload() {
        return null;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final byte getFirmwareVersionKind() {
            return ByteArrayPayload.getFirmwareVersionKind();
        }

        public final byte getLibraryVersionKind() {
            return ByteArrayPayload.getLibraryVersionKind();
        }
    }
}
