/*
 * Wraps one byte: parsePayload takes the first byte of a payload, and buildPayload always returns
 * a one-byte array holding the current value, which is 0 until set.
 */
package app.device.payload;

import R.FrameCodes;

/**
 * Command carrying a single byte value.
 */
public final class SingleValueCommand extends Command {

    private byte mValue;


    public SingleValueCommand() {
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueT();
    }

    @Override
    public void parsePayload(byte[] readPayload) {

        // An empty payload keeps the previous value.
        if (readPayload.length < 1) {
            return;
        }
        this.mValue = readPayload[0];
    }

    @Override
    public byte[] buildPayload() {
        return new byte[]{this.mValue};
    }


    public final void setValue(byte value) {

        this.mValue = value;

    }

}
