/*
 * Defines the shared contract for device commands: each subclass reports an opcode, decodes itself
 * from a read payload and encodes itself into a write payload. Some subclasses can also decode
 * from an advert starting at an offset. The nested factory turns an opcode byte into a fresh,
 * empty subclass instance, which a caller then fills by parsing bytes. One optional listener can
 * be attached, and notifyListener hands the command and an id to it.
 */
package app.device.payload;

import app.payload.HexCodec;
import app.payload.Logger;
import R.FrameCodes;

/**
 * A command processed by a device.
 */
public abstract class Command {

    /**
     * Shared factory instance; the factory's constructor is private, so this instance is how
     * outside code reaches fromCode.
     */
    public static final Factory Companion = new Factory();

    /**
     * Only one listener is held: setting another replaces it, and setting null stops
     * notifications.
     */
    private CommandListener listener;

    /**
     * The opcode designating commands with this payload.
     */
    abstract public byte getOpcode();

    /**
     * Parses command information from an advert package.
     *
     * @param offset The offset of the advertised command.
     */
    public int parseAdvert(byte[] advertBytes, int offset) {
        // The default throws, so calling this on a subclass without an override fails instead of
        // returning a length. The overrides return how many bytes they consumed from offset.
        throw new IllegalAccessError("Command not advertised.");
    }

    /**
     * Parses information from a read payload.
     *
     * @param readPayload The read payload, in bytes.
     */
    public abstract void parsePayload(byte[] readPayload);

    /**
     * Creates a write command block from the user commands.
     *
     * @return The command block to write.
     */
    public abstract byte[] buildPayload();

    /**
     * Does nothing when no listener is set; otherwise passes this command and the given id
     * straight through.
     */
    public final void notifyListener(int commandId) {
        if (this.listener != null) {
            CommandListener commandListener = this.listener;
            commandListener.onChanged(this, commandId);
        }

    }

    public final void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public interface CommandListener {

        void onChanged(Command updated, int changedId);
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * Compares the code against FrameCodes values in a fixed order and returns a new, unparsed
         * command for the first match. The opcodes of DualValueCommand, SingleValueCommand,
         * ModeCommand and UserCommand are not tested here.
         */
        public final Command fromCode(byte hex) {
            // Every call logs the code as hex at error level before any matching.
            Logger.INSTANCE.error("OPCODER", "commandFromCode " + HexCodec.INSTANCE.toHex(new byte[]{hex}));

            if (hex == FrameCodes.INSTANCE.getValueB()) {
                Logger.INSTANCE.error("OPCODER", "commandFromCode BINARY_OUTPUT");
                return new BitFlagSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueC()) {
                Logger.INSTANCE.error("OPCODER", "commandFromCode BINARY_INPUT");
                return new CompactByteSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueD()) {
                Logger.INSTANCE.error("OPCODER", "commandFromCode ANALOG_OUTPUT");
                return new DualByteSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueE()) {
                Logger.INSTANCE.error("OPCODER", "commandFromCode ANALOG_INPUT");
                return new ByteFlagSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueF()) {
                Logger.INSTANCE.error("OPCODER", "commandFromCode COLOR_LIGHT_HSL");
                return new LightColorSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueK()) {

                Logger.INSTANCE.error("OPCODER", "commandFromCode STATE_MACHINE");
                return new IndexedByteCommand();
            } else if (hex == FrameCodes.INSTANCE.getValueI()) {

                Logger.INSTANCE.error("OPCODER", "commandFromCode TEMPERATURE_CONTROL");
                return new TemperatureControlCommand();
            } else if (hex == FrameCodes.INSTANCE.getValueJ()) {

                Logger.INSTANCE.error("OPCODER", "commandFromCode TEMPERATURE_INPUT");
                return new TemperatureInputCommand();
            } else if (hex == FrameCodes.INSTANCE.getValueH()) {

                Logger.INSTANCE.error("OPCODER", "commandFromCode COLOR_TEMPERATURE");
                return new RgbSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueG()) {

                Logger.INSTANCE.error("OPCODER", "commandFromCode COLOR_HSLT");
                return new ColorSlots();
            } else if (hex == FrameCodes.INSTANCE.getValueM()) {
                Logger.INSTANCE.error("OPCODER", "commandFromCode MONOCHROME");
                return new MonochromeCommand();
            }
            // An unmatched code yields null rather than an exception, so callers must check the
            // result.
            return null;
        }

    }
}
