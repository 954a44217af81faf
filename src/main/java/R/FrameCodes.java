package R;

/**
 * Singleton holding fixed byte codes.
 */
public final class FrameCodes {

    /**
     * INSTANCE is created before the codes are listed. This is harmless because they are
     * compile-time constants inlined into the getters.
     */
    public static final FrameCodes INSTANCE = new FrameCodes();
    private static final byte CODE_01 = (byte) 1;
    private static final byte CODE_02 = (byte) 2;
    private static final byte CODE_03 = (byte) 3;
    private static final byte CODE_04 = (byte) 4;
    private static final byte CODE_05 = (byte) 5;
    private static final byte CODE_06 = (byte) 6;
    private static final byte CODE_07 = (byte) 7;
    private static final byte CODE_08 = (byte) 8;
    private static final byte CODE_09 = (byte) 9;
    private static final byte CODE_0A = (byte) 10;
    private static final byte CODE_0B = (byte) 11;
    private static final byte CODE_0C = (byte) 12;
    private static final byte CODE_7E = (byte) 126;
    private static final byte CODE_7F = (byte) 127;
    /**
     * Values above 127 wrap to negative. (byte) 192 is -64 and (byte) 200 is -56. Compare them as
     * bytes, or mask with 0xFF before comparing with an int.
     */
    private static final byte CODE_C0 = (byte) 192;
    private static final byte CODE_C1 = (byte) 193;
    private static final byte CODE_C2 = (byte) 194;
    private static final byte CODE_C3 = (byte) 195;
    private static final byte CODE_C4 = (byte) 196;
    private static final byte CODE_C5 = (byte) 197;
    private static final byte CODE_C6 = (byte) 198;
    private static final byte CODE_C7 = (byte) 199;
    private static final byte CODE_C8 = (byte) 200;
    private static final byte CODE_C9 = (byte) 201;
    private static final byte CODE_D0 = (byte) 208;
    private static final byte CODE_D1 = (byte) 209;
    private static final byte CODE_D2 = (byte) 210;
    private static final byte CODE_D3 = (byte) 211;
    private static final byte CODE_7D = (byte) 125;
    private static final byte CODE_D1_SECOND = (byte) 209;
    private static final byte CODE_D1_THIRD = (byte) 209;
    private static final byte CODE_D0_SECOND = (byte) 208;
    /**
     * (byte) 255 is -1, the same bit pattern as OpCodes' (byte) -1.
     */
    private static final byte CODE_FF = (byte) 255;

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private FrameCodes() {
    }

    /**
     * Getters return signed bytes. getCodeC9() returns -55, which is 201 - 256.
     */
    public final byte getCode01() {
        return CODE_01;
    }

    public final byte getCode02() {
        return CODE_02;
    }

    public final byte getCode03() {
        return CODE_03;
    }

    public final byte getCode04() {
        return CODE_04;
    }

    public final byte getCode05() {
        return CODE_05;
    }

    public final byte getCode07() {
        return CODE_07;
    }

    public final byte getCode08() {
        return CODE_08;
    }

    public final byte getCode09() {
        return CODE_09;
    }

    public final byte getCode0A() {
        return CODE_0A;
    }

    public final byte getCode0B() {
        return CODE_0B;
    }

    public final byte getCode0C() {
        return CODE_0C;
    }

    public final byte getCode7E() {
        return CODE_7E;
    }

    public final byte getCodeC1() {
        return CODE_C1;
    }

    public final byte getCodeC3() {
        return CODE_C3;
    }

    public final byte getCodeC4() {
        return CODE_C4;
    }

    public final byte getCodeC5() {
        return CODE_C5;
    }

    public final byte getCodeC7() {
        return CODE_C7;
    }

    public final byte getCodeC8() {
        return CODE_C8;
    }

    public final byte getCodeC9() {
        return CODE_C9;
    }

    /*
     * Opcodes by name, as the payload classes and Command.Factory.fromCode call them. Advert
     * records (non-zero, 0 ends an advert):
     *   getValueB = bitFlagSlotsOpcode      = 0x01  BitFlagSlots (binary output)
     *   getValueC = compactByteSlotsOpcode  = 0x02  CompactByteSlots (binary input)
     *   getValueD = dualByteSlotsOpcode     = 0x03  DualByteSlots (analog output)
     *   getValueE = byteFlagSlotsOpcode     = 0x04  ByteFlagSlots (analog input)
     *   getValueF = lightColorSlotsOpcode   = 0x05  LightColorSlots (colour light HSL)
     *   getValueG = colorSlotsOpcode        = 0x07  ColorSlots (colour HSLT)
     *   getValueH = rgbSlotsOpcode          = 0x08  RgbSlots (colour temperature)
     *   getValueI                           = 0x09  TemperatureControlCommand
     *   getValueJ                           = 0x0A  TemperatureInputCommand
     *   getValueK                           = 0x0B  IndexedByteCommand (state machine)
     *   getValueM                           = 0x0C  MonochromeCommand
     * Requests only:
     *   getValueN                           = 0x7E  DualValueCommand (settings)
     *   deviceNameOpcode                    = 0xC1  DeviceName
     *   emptyPayloadOpcode                  = 0xC3  EmptyPayload (factory reset)
     *   rawBufferOpcode                     = 0xC4  RawBuffer (broadcast key)
     *   byteArrayPayloadOpcode              = 0xC5  ByteArrayPayload (firmware/library version)
     *   getValueT                           = 0xC7  SingleValueCommand (access state)
     *   getValueW                           = 0xC8  ModeCommand (info item)
     *   getValueX                           = 0xC9  UserCommand (user/password)
     */
    public final byte getValueB() { return CODE_01; }
    public final byte getValueC() { return CODE_02; }
    public final byte getValueD() { return CODE_03; }
    public final byte getValueE() { return CODE_04; }
    public final byte getValueF() { return CODE_05; }
    public final byte getValueG() { return CODE_07; }
    public final byte getValueH() { return CODE_08; }
    public final byte getValueI() { return CODE_09; }
    public final byte getValueJ() { return CODE_0A; }
    public final byte getValueK() { return CODE_0B; }
    public final byte getValueM() { return CODE_0C; }
    public final byte getValueN() { return CODE_7E; }
    public final byte getValueT() { return CODE_C7; }
    public final byte getValueW() { return CODE_C8; }
    public final byte getValueX() { return CODE_C9; }
    public final byte bitFlagSlotsOpcode() { return CODE_01; }
    public final byte compactByteSlotsOpcode() { return CODE_02; }
    public final byte dualByteSlotsOpcode() { return CODE_03; }
    public final byte byteFlagSlotsOpcode() { return CODE_04; }
    public final byte lightColorSlotsOpcode() { return CODE_05; }
    public final byte colorSlotsOpcode() { return CODE_07; }
    public final byte rgbSlotsOpcode() { return CODE_08; }
    public final byte deviceNameOpcode() { return CODE_C1; }
    public final byte emptyPayloadOpcode() { return CODE_C3; }
    public final byte rawBufferOpcode() { return CODE_C4; }
    public final byte byteArrayPayloadOpcode() { return CODE_C5; }

}
