/*
 * Read-only counterpart of the temperature control layout: a mask byte, then two little-endian
 * bytes per set bit, decoded into signed hundredths for slots 1-8. parseAdvert and parsePayload
 * fill the array, and getTemperature divides the stored value by 100. buildPayload returns null,
 * so this command is never encoded.
 */
package app.device.payload;

import R.FrameCodes;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads up to eight temperatures, indexed from 1 to 8, stored in hundredths.
 */
public final class TemperatureInputCommand extends Command {

    private short[] mTemps;
    private byte mTempValSet;


    public TemperatureInputCommand() {
        this.mTemps = new short[8];
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueJ();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {

        this.mTempValSet = advertBytes[offset];
        int d = 1;

        for (int i = 0; i < 8; ++i) {
            if ((byte) (mTempValSet & (byte) (1 << i)) != 0) {
                int next = d + 1;
                byte low = advertBytes[offset + d];
                // d moves on before the high byte is read, so the high byte is taken from the
                // saved next index, not from d.
                d += 2;
                byte[] packed = new byte[]{low, advertBytes[offset + next]};
                ByteBuffer buffer = ByteBuffer.wrap(packed).order(ByteOrder.LITTLE_ENDIAN);
                mTemps[i] = buffer.getShort();
            }
        }

        // Bytes consumed: mask 0x04 gives 1 + 2 = 3.
        return d;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        mTempValSet = readPayload[0];
        int d = 1;

        for (int i = 0; i < 8; ++i) {
            if ((byte) (mTempValSet & (byte) (1 << i)) != 0) {
                int next = d + 1;
                byte low = readPayload[d];
                byte[] packed = new byte[]{low, readPayload[next]};
                d += 2;
                ByteBuffer buffer = ByteBuffer.wrap(packed).order(ByteOrder.LITTLE_ENDIAN);
                mTemps[i] = buffer.getShort();
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        // Returns null, not an empty array.
        return null;
    }



    /**
     * A stored -550 reads as -5.5; a slot whose bit is clear reads 0.0.
     */
    public final double getTemperature(int slot) {
        int n = slot -1;
        double result;
        if ((byte) ((byte) (1 << n) & mTempValSet) != 0) {
            result = mTemps[n] / 100.0;
        } else {
            result = 0.0;
        }
        return result;
    }
}
