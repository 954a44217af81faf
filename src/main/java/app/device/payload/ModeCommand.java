package app.device.payload;

import R.FrameCodes;

public final class ModeCommand extends Command {

    public static final Constants Companion = new Constants();

    private static final byte KIND_1 = 1;

    private static final byte KIND_2 = 2;

    private static final byte KIND_3 = 3;

    private static final byte KIND_4 = 4;

    private static final byte KIND_5 = 5;

    private static final byte KIND_6 = 6;


    private static final byte KIND_16 = 16;

    private static final byte KIND_17 = 17;

    private static final byte KIND_18 = 18;

    private static final byte KIND_19 = 19;

    private static final byte KIND_20 = 20;

    private static final byte KIND_21 = 21;

    private byte header;

    private byte[] body;

    public static final byte getKind6() {
        return KIND_6;
    }

    public static final byte getKind4() {
        return KIND_4;
    }

    public static final byte getKind5() {
        return KIND_5;
    }

    public static final byte getKind3() {
        return KIND_3;
    }

    public static final byte getKind16() {
        return KIND_16;
    }

    public static final byte getKind18() {
        return KIND_18;
    }

    @Override
    public byte getOpcode() {
        return FrameCodes.INSTANCE.getValueW();
    }

    @Override
    public void parsePayload(byte[] readPayload) {
        if (readPayload.length < 1) {
            return;
        } else {
            this.header = readPayload[0];
            this.body = new byte[readPayload.length - 1];
            byte[] byteArray = this.body;
            System.arraycopy(readPayload, 1, byteArray, 0, byteArray.length);
            return;
        }
    }

    @Override
    public byte[] buildPayload() {
        return null;
    }

    public final byte[] getBody() {
        return body;
    }

    public static final class Constants {

        private Constants() {
        }

        public final byte getKind6() {
            return ModeCommand.getKind6();
        }

        public final byte getKind4() {
            return ModeCommand.getKind4();
        }

        public final byte getKind5() {
            return ModeCommand.getKind5();
        }

        public final byte getKind3() {
            return ModeCommand.getKind3();
        }

        public final byte getKind16() {
            return ModeCommand.getKind16();
        }

        public final byte getKind18() {
            return ModeCommand.getKind18();
        }

    }

}
