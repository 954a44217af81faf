/*
 * Mutable record of one shell request: opcode, flag bits, payload, and the reply's state, status,
 * write status and data, plus the callback run when it completes. BleConnectionManager resets
 * state and reply data before each send, ORs SHELL_FLAG into every request of an operation but the
 * last, and reads responseStatus (0 meaning success) and writeStatus afterwards. Flag bits are a
 * bitmask tested with &: NOTIFY_FLAG (1) marks a request whose reply data is parsed into a
 * Command, SHELL_FLAG (2) keeps the shell active for the next request. Flags exposes both
 * constants through a static instance.
 */
package ble.shell;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShellRequest {
    private static final byte NOTIFY_FLAG = 1;
    private static final byte SHELL_FLAG = 2;
    public static final Flags FLAGS = new Flags(null);

    private byte opCode;
    private byte flagBits;
    private byte[] payload;
    private byte state;
    private byte responseStatus;
    private int writeStatus;
    private byte[] extraData;
    private byte[] responseData;
    private Function1 auxCallback;
    /**
     * Invoked once with this request when it finishes or the link drops; sendRequestOnce replaces
     * it on every send.
     */
    private Function1 completionCallback;

    public final Function1 getCompletionCallback() {
        return this.completionCallback;
    }

    public final byte[] getExtraData() {
        return this.extraData;
    }

    public final byte getFlagBits() {
        return this.flagBits;
    }

    public final Function1 getAuxCallback() {
        return this.auxCallback;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    public final void setPayload(byte[] value) {
        this.payload = value;
    }

    public final int getWriteStatus() {
        return this.writeStatus;
    }

    public final void setWriteStatus(int value) {
        this.writeStatus = value;
    }

    public final byte[] getResponseData() {
        return this.responseData;
    }

    public final void setResponseData(byte[] value) {
        this.responseData = value;
    }

    public final byte getResponseStatus() {
        return this.responseStatus;
    }

    public final void setResponseStatus(byte value) {
        this.responseStatus = value;
    }

    public final byte getOpCode() {
        return this.opCode;
    }

    public final void setOpCode(byte value) {
        this.opCode = value;
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte value) {
        this.state = value;
    }

    public final void setFlagBits(byte value) {
        this.flagBits = value;
    }

    public final void setCompletionCallback(Function1 value) {
        this.completionCallback = value;
    }

    public static final byte getNotifyFlag() {
        return ShellRequest.NOTIFY_FLAG;
    }

    public static final byte getShellFlag() {
        return ShellRequest.SHELL_FLAG;
    }

    /**
     * Static holder exposing the two flag values; the marker constructor only delegates to the
     * private one.
     */
    public static final class Flags {
        public Flags(DefaultConstructorMarker marker) {
            this();
        }

        private Flags() {
        }

        public final byte getNotifyFlag() {
            return ShellRequest.getNotifyFlag();
        }

        public final byte getShellFlag() {
            return ShellRequest.getShellFlag();
        }
    }
}
