package R;

/**
 * Singleton holding fixed byte codes.
 */
public final class OpCodes {

    /**
     * Declared before INSTANCE. The order does not matter because every field here is a constant.
     */
    private static final byte CODE_00 = (byte) 0;

    /**
     * Single instance of OpCodes
     */
    public static final OpCodes INSTANCE = new OpCodes();

    private static final byte CODE_01 = (byte) 1;

    private static final byte CODE_02 = (byte) 2;

    private static final byte CODE_0A = (byte) 10;

    /**
     * (byte) -1 has bit pattern 0xFF, the same as FrameCodes' (byte) 255.
     */
    private static final byte CODE_FF = (byte) -1;

    private static final byte CODE_40 = (byte) 64;

    private static final byte CODE_41 = (byte) 65;

    private static final byte CODE_42 = (byte) 66;

    private static final byte CODE_43 = (byte) 67;

    private static final byte CODE_44 = (byte) 68;

    private static final byte CODE_45 = (byte) 69;

    /**
     * From here on the values exceed 127 and wrap. (byte) 160 is -96, and (byte) 241 is -15.
     */
    private static final byte CODE_A0 = (byte) 160;

    private static final byte CODE_A1 = (byte) 161;

    private static final byte CODE_A2 = (byte) 162;

    private static final byte CODE_A3 = (byte) 163;

    private static final byte CODE_A4 = (byte) 164;

    private static final byte CODE_A5 = (byte) 165;

    private static final byte CODE_A6 = (byte) 166;

    private static final byte CODE_A7 = (byte) 167;

    private static final byte CODE_A8 = (byte) 168;

    private static final byte CODE_F0 = (byte) 240;

    private static final byte CODE_F1 = (byte) 241;

    /**
     * Private constructor to prevent instantiation
     */
    private OpCodes() {
    }

    /**
     * @return 241 as a signed byte
     */
    public final byte getCodeF1() {
        // getCodeF1() == -15, so compare against (byte) 241 or mask with 0xFF. A comparison with
        // the int 241 is never true.
        return CODE_F1;
    }

    /**
     * @return 163 as a signed byte
     */
    public final byte getCodeA3() {
        return CODE_A3;
    }

    /**
     * @return 0
     */
    public final byte getCode00() {
        return CODE_00;
    }

    /**
     * @return 165 as a signed byte
     */
    public final byte getCodeA5() {
        return CODE_A5;
    }

    /**
     * @return 240 as a signed byte
     */
    public final byte getCodeF0() {
        return CODE_F0;
    }

    /**
     * @return 168 as a signed byte
     */
    public final byte getCodeA8() {
        return CODE_A8;
    }

    /*
     * Reply statuses (first byte of a reply) and GATT write statuses, by the names callers use:
     *   getValueB = SUCCESS       = 0x00  data reply / success (also GATT write status 0)
     *   getValueR                 = 0xA3  nonce reply, activates the shell
     *   getValueU                 = 0xA5  GATT write status that makes the shell reconnect
     *   getValueW                 = 0xA8  send the next chunk
     *   getValueP = ACCESS_DENIED = 0xF0  key rejected, the pairing is removed
     *   getValueV                 = 0xF1  key rejected, the pairing is removed
     * SUCCESS and ACCESS_DENIED are compared with CommandWriter.status (the GATT write status, an
     * unsigned int), so they are ints.
     */
    public static final int SUCCESS = CODE_00;
    public static final int ACCESS_DENIED = CODE_F0 & 0xFF;

    public final byte getValueB() { return CODE_00; }
    public final byte getValueR() { return CODE_A3; }
    public final byte getValueU() { return CODE_A5; }
    public final byte getValueW() { return CODE_A8; }
    public final byte getValueP() { return CODE_F0; }
    public final byte getValueV() { return CODE_F1; }

}
