/*
 * Holds a pair of bytes that round-trip through a two-byte payload: parsePayload fills both from
 * the first two bytes, and buildPayload writes them back in the same order.
 */
package app.device.payload;

import R.FrameCodes;

/**
 * Command carrying two byte values.
 */
public final class DualValueCommand extends Command {


    private byte mFirstValue;

    /**
     * Boxed so that null can mean nothing has been set or parsed yet; buildPayload checks it.
     */
    private Byte mSecondVal;


    public DualValueCommand() {
    }


    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueN();
    }

    @Override
    public void parsePayload(byte[] readPayload) {

        // A shorter payload leaves both fields unchanged, and bytes after the second are ignored.
        if (readPayload.length < 2) {
            return;
        }
        this.mFirstValue = readPayload[0];
        this.mSecondVal = readPayload[1];
    }

    @Override
    public byte[] buildPayload() {
        Byte secondValue = this.mSecondVal;
        if (secondValue == null) {
            // Empty until values exist.
            return new byte[0];
        } else {
            byte firstValue = this.mFirstValue;
            byte secondByte = secondValue;
            return new byte[]{firstValue, secondByte};
        }


    }

    public final void setValues(byte value1, byte value2) {
        this.mFirstValue = value1;
        this.mSecondVal = value2;
    }

    public final Byte getSecondVal() {
        return this.mSecondVal;
    }

}
