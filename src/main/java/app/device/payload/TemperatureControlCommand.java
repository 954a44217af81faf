/*
 * Keeps up to eight temperatures as signed 16-bit hundredths, with a mask byte marking which of
 * slots 1-8 are present. The wire form is the mask followed by two little-endian bytes per set
 * bit, in bit order. parseAdvert and parsePayload decode this form. buildPayload encodes it, using
 * countSlots for the buffer size. setTemperature and getTemperature convert between a double and
 * the stored hundredths.
 */
package app.device.payload;

import R.FrameCodes;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds up to eight temperatures, indexed from 1 to 8, stored in hundredths.
 */
public final class  TemperatureControlCommand extends Command {

    private short[] mTemps;
    /**
     * Bit n set marks slot n+1 as present.
     */
    private byte mTempValSet;


    public TemperatureControlCommand() {
        this.mTemps = new short[8];
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueI();
    }

    @Override
    public int parseAdvert(byte[] advertBytes, int offset) {

        mTempValSet = advertBytes[offset];
        int d = 1;

        for (int i = 0; i < 8; i++) {
            if ((byte) (mTempValSet & (byte) (1 << i)) != 0) {
                int position = offset + d;
                byte low = advertBytes[position];
                byte[] packed = new byte[]{low, advertBytes[position + 1]};
                byte[] unpacked = packed;
                // Little-endian: the bytes 0x2C, 0x01 give 300, which getTemperature reports as
                // 3.0.
                ByteBuffer result = ByteBuffer.wrap(unpacked).order(ByteOrder.LITTLE_ENDIAN);
                mTemps[i] = result.getShort();
                d += 2;
            }
        }
        // Bytes consumed: 1 plus 2 per set bit.
        return d;
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        // Bits that are now clear hide their old values from getTemperature, but the array is not
        // cleared.
        mTempValSet = readPayload[0];
        int i = 1;

        for (int j = 0; j < 8; j++) {
            if ((byte) (mTempValSet & (byte) (1 << j)) != 0) {
                int next = i + 1;
                byte low = readPayload[i];
                byte[] packed = new byte[]{low, readPayload[next]};
                byte[] unpacked = packed;
                ByteBuffer result = ByteBuffer.wrap(unpacked).order(ByteOrder.LITTLE_ENDIAN);
                mTemps[j] = result.getShort();
                i = next + 1;
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        // Sized from countSlots; mask 0x03 gives 2 × 2 + 1 = 5 bytes.
        byte[] result = new byte[countSlots() * 2 + 1];

        result[0] = mTempValSet;
        int d = 1;

        for (int i = 0; i < 8; ++i) {
            if ((byte) (mTempValSet & (byte) (1 << i)) != 0) {
                byte[] packed = new byte[2];
                ByteBuffer temp = ByteBuffer.wrap(packed).order(ByteOrder.LITTLE_ENDIAN);
                temp.putShort(mTemps[i]);
                result[d] = packed[0];
                result[d + 1] = packed[1];
                d += 2;
            }
        }
        return result;
    }


    public final void setTemperature(int slot, double temperature) {
        int bit = slot - 1;
        this.mTempValSet = (byte) (this.mTempValSet | (byte) ((byte) 1 << bit));
        // Multiplying by 100 and casting truncates toward zero, so 21.567 is stored as 2156.
        // Results outside the short range wrap: 400.0 becomes 40000 and is stored as -25536.
        this.mTemps[bit] = (short) ((int) (temperature * 100));
    }

    public final double getTemperature(int slot) {
        int bit = slot - 1;
        double temperature;

        // A clear slot reads 0.0, which looks the same as a stored zero.
        temperature = (byte) ((byte) (1 << bit) & mTempValSet) != 0 ? mTemps[bit] / 100.0 : 0.0;

        return temperature;
    }

    /**
     * Counts the set bits of the mask, including bit 7, whose sign doesn't affect the test.
     */
    public final int countSlots() {
        int result = 0;
        for (int i = 0; i < 8; ++i) {
            if ((byte) (mTempValSet & (byte) (1 << i)) != 0) {
                int next = result + 1;
                result = next;
            }
        }
        return result;
    }
}
