/*
 * Stores up to eight byte slots whose presence is tracked by a mask byte. The wire form is the
 * mask followed by one byte per set bit, lowest bit first. parseAdvert and parsePayload decode
 * that form, buildPayload encodes it, and setSlot and getSlot map slot numbers 1-8 to bits 0-7.
 */
package app.device.payload;

import R.FrameCodes;

/**
 * Sets eight values, accessor-indexed from 1 to 8.
 */
public final class IndexedByteCommand extends Command {
    private final byte[] mValues = new byte[8];
    /**
     * Bit i set means mValues[i] is present; for example, mask 0x05 marks slots 1 and 3.
     */
    private byte mValueSet;

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueK();
    }


    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {

        mValueSet = advertBytes[offset];
        int d = 1;

        for (int i = 0; i < 8; i++) {
            if ((byte) (mValueSet & (byte) (1 << i)) != 0) {
                mValues[i] = advertBytes[offset + d];
                d++;
            }
        }

        // Bytes consumed are the mask plus one per set bit, so mask 0x05 returns 3.
        return d;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        // The mask is replaced wholesale: values of slots whose bit is now clear stay in the
        // array, but getSlot reports 0 for them.
        mValueSet = readPayload[0];
        int d = 1;

        for (int i = 0; i < 8; i++) {
            if ((byte) (mValueSet & (byte) (1 << i)) != 0) {
                mValues[i] = readPayload[d];
                d++;
            }
        }

    }

    @Override
    public byte[] buildPayload() {
        // The first pass counts set bits to size the buffer exactly before the second pass fills
        // it.
        int rsLen = 1;
        for (int i = 0; i < 8; i++)
            if ((byte) (mValueSet & (byte) (1 << i)) != 0)
                rsLen++;
        byte[] result = new byte[rsLen];
        result[0] = mValueSet;
        int r = 1;

        for (int j = 0; j < 8; j++) {
            if ((byte) (mValueSet & (byte) (1 << j)) != 0) {
                result[r] = mValues[j];
                r++;
            }
        }
        return result;
    }


    /**
     * This only ORs a bit in, so a slot stays set until a later parse replaces the mask. Slots
     * outside 1-8 go past the array bounds and throw.
     */
    public final void setSlot(int slot, byte value) {
        int bit = slot - 1;
        mValueSet = (byte) (mValueSet | (byte) ((byte) 1 << bit));
        mValues[bit] = value;
    }

    /**
     * Returns 0 for a clear slot, so an unset slot and a stored 0 look the same.
     */
    public final byte getSlot(int slot) {
        int bit = slot - 1;

        return (byte) ((byte) (1 << bit) & mValueSet) != 0 ? mValues[bit] : (byte) 0;
    }

}
