/*
 * Holds up to eight MonochromePayload entries selected by a mask byte. Each present entry takes
 * three bytes after the mask, in bit order. parseAdvert and parsePayload read the entries through
 * MonochromePayload.FACTORY. buildPayload writes them back with writeTo into a buffer sized from
 * the mask.
 */
package app.device.payload;

import app.payload.MonochromePayload;
import R.FrameCodes;

public final class MonochromeCommand extends Command {

    public static final Companion Companion = new Companion();

    /**
     * The constructor fills every slot, so slots the mask doesn't name still hold a default entry.
     */
    private final MonochromePayload[] mAdvertisedDisplays = new MonochromePayload[8];
    private byte mDisplaysBits;


    private static final int LIMIT = 5;



    public MonochromeCommand() {

        for (int i = 0; i < 8; i++) {
            mAdvertisedDisplays[i] = new MonochromePayload();
        }
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueM();
    }


    @Override
    public int parseAdvert(byte[] advertBytes, int loc) {

        // The mask replaces the previous one; entries for bits now clear stay in the array but are
        // skipped by buildPayload.
        mDisplaysBits = advertBytes[loc];

        int d = 1;

        for (int i = 0; i < 8; i++) {
            if ((byte) (mDisplaysBits & (byte) (1 << i)) != 0) {
                mAdvertisedDisplays[i] = MonochromePayload.FACTORY.read(advertBytes, loc + d);
                // The offset advances by a fixed 3 per entry, independent of how much read looks
                // at.
                d += 3;
            }
        }

        // Bytes consumed: for mask 0x03 this is 1 + 2 × 3 = 7.
        return d;
    }

    @Override
    public void parsePayload(byte[] readPayload) {

        mDisplaysBits = readPayload[0];

        int d = 1;

        for (int i = 0; i < 8; i++) {
            if ((byte) (mDisplaysBits & (byte) (1 << i)) != 0) {
                mAdvertisedDisplays[i] = MonochromePayload.FACTORY.read(readPayload, d);
                d += 3;
            }
        }
    }

    @Override
    public byte[] buildPayload() {
        int displaysAvailable = 0;
        for (int i = 0; i < 8; i++) {
            if ((byte) (mDisplaysBits & (byte) (1 << i)) != 0) {
                displaysAvailable++;
            }
        }
        // One mask byte plus three per set bit; mask 0x81 (bits 0 and 7) gives 7 bytes.
        byte[] bloc = new byte[displaysAvailable * 3 + 1];

        bloc[0] = mDisplaysBits;
        int d = 1;

        for (int i = 0; i < 8; i++) {
            if ((byte) (mDisplaysBits & (byte) (1 << i)) != 0) {
                MonochromePayload advDisp = mAdvertisedDisplays[i];
                // A null entry leaves its three bytes zero, but the offset still advances so later
                // entries stay aligned.
                if (advDisp != null) {
                    advDisp.writeTo(bloc, d);
                }
                d += 3;
            }
        }
        return bloc;
    }

    public static final class Companion {

        private Companion() {
        }
    }

}
