/*
 * Unit tests for the payload Command classes. They check the opcode each class reports, how
 * Command.Companion.fromCode maps codes back to classes, the byte layouts that buildPayload
 * writes, and how parsePayload and parseAdvert read those layouts back. Slot records start with a
 * flags byte in which bit n-1 marks slot n as present, followed by one entry per present slot in
 * ascending order. The tests trace that layout for slots 1 to 8 and for the packed colour,
 * temperature, name and token fields.
 */
package app.device.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.payload.HslColor;
import app.payload.PackedHslColor;
import app.payload.Uint16;
import app.payload.Uint32;
import app.payload.Uint8;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The payload rules of issue 4, against the code table written in R.FrameCodes. */
public class CommandTest {

    @Test
    public void eachClassHasItsOwnCodeAndAdvertCodesGiveTheirClass() {
        // These are parallel arrays: advertCodes[i] is the opcode of advertised[i], and
        // requestCodes[i] is the opcode of requests[i].
        Command[] advertised = {new BitFlagSlots(), new CompactByteSlots(), new DualByteSlots(),
                new ByteFlagSlots(), new LightColorSlots(), new ColorSlots(), new RgbSlots(),
                new TemperatureControlCommand(), new TemperatureInputCommand(), new IndexedByteCommand(),
                new MonochromeCommand()};
        int[] advertCodes = {0x01, 0x02, 0x03, 0x04, 0x05, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C};
        Command[] requests = {new DualValueCommand(), new DeviceName(), new EmptyPayload(), new RawBuffer(),
                new ByteArrayPayload(), new SingleValueCommand(), new ModeCommand(), new UserCommand()};
        int[] requestCodes = {0x7E, 0xC1, 0xC3, 0xC4, 0xC5, 0xC7, 0xC8, 0xC9};
        Set<Byte> seen = new HashSet<>();
        for (int i = 0; i < advertised.length; i++) {
            assertEquals((byte) advertCodes[i], advertised[i].getOpcode());
            // For each advert code, fromCode must build an instance of the same class; only the
            // class is compared.
            assertEquals(advertised[i].getClass(), Command.Companion.fromCode((byte) advertCodes[i]).getClass());
            seen.add(advertised[i].getOpcode());
        }
        for (int i = 0; i < requests.length; i++) {
            assertEquals((byte) requestCodes[i], requests[i].getOpcode());
            // Request codes are not advert records, so fromCode yields null for them.
            assertNull(Command.Companion.fromCode((byte) requestCodes[i]));
            seen.add(requests[i].getOpcode());
        }
        // Collecting every opcode in a set checks that no two classes share a code: 11 + 8 = 19
        // distinct codes.
        assertEquals(advertised.length + requests.length, seen.size());
        assertNull(Command.Companion.fromCode((byte) 0)); // 0 ends an advert
    }

    @Test
    public void slotsSendTheFlagsByteThenTheValuesInBitOrder() {
        BitFlagSlots outputs = new BitFlagSlots();
        outputs.setSlot(3, BitFlagSlots.getOnValue());
        outputs.setSlot(1, BitFlagSlots.getOffValue());
        byte[] sent = outputs.buildPayload();
        // Flags 0x05 mark slots 1 and 3 (bits 0 and 2). Their values follow in slot order: off (0)
        // for slot 1, then on (1) for slot 3.
        assertArrayEquals(new byte[]{0x05, 0, 1}, sent);
        BitFlagSlots read = new BitFlagSlots();
        read.parsePayload(sent);
        assertEquals(1, read.getSlotValue(3));
        assertEquals(0, read.getSlotValue(2));
        assertEquals(2, read.countSlots());
        // the advert packs one on/off bit per slot after the flags
        BitFlagSlots advert = new BitFlagSlots();
        // Reading starts at offset 1, past the leading byte 9. Flags 0x03 mark slots 1 and 2, and
        // the bit byte 0x02 has only bit 1 set, so slot 1 is off and slot 2 is on. The return
        // value 2 is the number of bytes consumed.
        assertEquals(2, advert.parseAdvert(new byte[]{9, 0x03, 0x02}, 1));
        assertEquals(0, advert.getSlotValue(1));
        assertEquals(1, advert.getSlotValue(2));

        DualByteSlots dimmer = new DualByteSlots();
        dimmer.setSlot(2, (byte) 80, (byte) 1);
        // In the payload each present slot sends both of its bytes, here 80 then 1, after flags
        // 0x02 for slot 2.
        assertArrayEquals(new byte[]{0x02, 80, 1}, dimmer.buildPayload());
        DualByteSlots dimmerRead = new DualByteSlots();
        // This payload carries only the first byte of the entry, and parsePayload still yields the
        // first value.
        dimmerRead.parsePayload(new byte[]{0x02, 80});
        assertEquals(80, dimmerRead.getFirstValue(2));

        // h, s, l as little-endian words of value x 10000, then the intensity word
        LightColorSlots bulb = new LightColorSlots();
        bulb.setColor(1, HslColor.FACTORY.of(0.5, 1.0, 0.25), 5);
        byte[] bulbBytes = bulb.buildPayload();
        // Traced: 0.5 x 10000 = 5000 = 0x1388, 1.0 x 10000 = 0x2710 and 0.25 x 10000 = 2500 =
        // 0x09C4, each written low byte first. The intensity 5 follows as the word 05 00.
        assertArrayEquals(new byte[]{1, (byte) 0x88, 0x13, 0x10, 0x27, (byte) 0xC4, 0x09, 5, 0}, bulbBytes);
        LightColorSlots bulbRead = new LightColorSlots();
        // Only the first 7 bytes are given, the flags and the colour without the intensity word,
        // and the colour still reads back equal.
        bulbRead.parsePayload(Arrays.copyOf(bulbBytes, 7));
        assertEquals(HslColor.FACTORY.of(0.5, 1.0, 0.25), bulbRead.getColor(1));

        // one packed dword per colour: hue x 359, saturation and lightness x 100
        ColorSlots packed = new ColorSlots();
        packed.setColor(2, PackedHslColor.PACKED_FACTORY.of(0.5, 0.33, 0.25, 0));
        byte[] packedBytes = packed.buildPayload();
        assertEquals(5, packedBytes.length);
        ColorSlots packedRead = new ColorSlots();
        packedRead.parsePayload(packedBytes);
        PackedHslColor color = packedRead.getColor(2);
        // The hue tolerance of 1/359 allows for 0.5 x 359 = 179.5 being rounded to a whole step.
        // Saturation 0.33 x 100 = 33 and lightness 0.25 x 100 = 25 round-trip exactly.
        assertEquals(0.5, color.getHue(), 1 / 359.0);
        assertEquals(0.33, color.getSaturation(), 1e-9);
        assertEquals(0.25, color.getLightness(), 1e-9);

        // kettle setpoint: signed little-endian words in hundredths of a degree
        TemperatureControlCommand setpoint = new TemperatureControlCommand();
        setpoint.setTemperature(1, 85.0);
        byte[] setpointBytes = setpoint.buildPayload();
        // 85.0 degrees is 8500 hundredths = 0x2134, written low byte first as 0x34 0x21 after the
        // flags byte for slot 1.
        assertArrayEquals(new byte[]{1, 0x34, 0x21}, setpointBytes);
        TemperatureControlCommand setpointRead = new TemperatureControlCommand();
        setpointRead.parsePayload(setpointBytes);
        assertEquals(85.0, setpointRead.getTemperature(1), 0);
    }

    @Test
    public void requestPayloadsAreReadBack() {
        byte[] token = new byte[16];
        Arrays.fill(token, (byte) 0x5A);
        UserCommand user = new UserCommand();
        user.setType((byte) 0);
        user.setLevel(UserCommand.getRole3());
        user.setName(" admin ");
        user.setToken(token);
        byte[] sent = user.buildPayload();
        // 26 bytes: two leading bytes, the name in bytes 2 to 9, and the 16-byte token in bytes 10
        // to 25.
        assertEquals(26, sent.length);
        // The name is trimmed before it is stored and padded with NUL bytes: " admin " becomes
        // "admin" followed by three NULs.
        assertEquals("admin\0\0\0", new String(sent, 2, 8, StandardCharsets.UTF_8));
        assertArrayEquals(token, Arrays.copyOfRange(sent, 10, 26));
        UserCommand read = new UserCommand();
        read.parsePayload(sent);
        assertEquals(UserCommand.getRole3(), read.getLevel());
        assertArrayEquals(sent, read.buildPayload());

        DeviceName name = new DeviceName();
        name.setDeviceName("  Kitchen light over the sink ");
        byte[] nameBytes = name.buildPayload();
        // The name is trimmed and cut to 16 bytes, so "Kitchen light over the sink" keeps only
        // "Kitchen light ov".
        assertEquals("Kitchen light ov", new String(nameBytes, StandardCharsets.UTF_8));
        DeviceName nameRead = new DeviceName();
        nameRead.parsePayload("Hall \0\0".getBytes(StandardCharsets.UTF_8));
        // Trailing NULs and the space before them are dropped on read, so only "Hall" is written
        // back.
        assertArrayEquals("Hall".getBytes(StandardCharsets.UTF_8), nameRead.buildPayload());

        DualValueCommand setting = new DualValueCommand();
        setting.parsePayload(new byte[]{2, 7});
        assertEquals(Byte.valueOf((byte) 7), setting.getSecondVal());
        assertArrayEquals(new byte[]{2, 7}, setting.buildPayload());
    }

    @Test
    public void slotEightIsReadAndWrittenLikeTheOthers() {
        // flags 0x80: slot 8 alone, so each record consumes the flags byte and one entry
        byte[] advert = {(byte) 0x80, 0x10, 0x27, 0, 0, 0, 0, 0, 0};
        Command[] records = {new CompactByteSlots(), new ByteFlagSlots(), new DualByteSlots(), new LightColorSlots(),
                new ColorSlots(), new RgbSlots(), new TemperatureControlCommand(), new TemperatureInputCommand(),
                new IndexedByteCommand(), new MonochromeCommand()};
        int[] lengths = {2, 2, 2, 7, 5, 4, 3, 3, 2, 4};
        // Each record consumes the flags byte plus one entry of its advert width: 7 = 1 + three
        // 2-byte colour words, 5 = 1 + one 4-byte dword, and 3 = 1 + one 2-byte temperature word.
        for (int i = 0; i < records.length; i++) assertEquals(lengths[i], records[i].parseAdvert(advert, 0));
        assertEquals(0x10, ((ByteFlagSlots) records[1]).getSlotValue(8));
        // The temperature input reads 0x10 0x27 as the word 0x2710 = 10000 hundredths, which is
        // 100.0 degrees, while the byte-flag record takes only 0x10 = 16.
        assertEquals(100.0, ((TemperatureInputCommand) records[7]).getTemperature(8), 0);

        DualByteSlots dimmer = new DualByteSlots();
        dimmer.setSlot(8, (byte) 60, (byte) 1);
        // Flag 0x80 is bit 7, the bit for slot 8, so the highest slot is written like any other.
        assertArrayEquals(new byte[]{(byte) 0x80, 60, 1}, dimmer.buildPayload());
        assertEquals(60, dimmer.getFirstValue(8));
        IndexedByteCommand state = new IndexedByteCommand();
        state.setSlot(8, (byte) 4);
        assertArrayEquals(new byte[]{(byte) 0x80, 4}, state.buildPayload());
        assertEquals(4, state.getSlot(8));
        TemperatureControlCommand setpoint = new TemperatureControlCommand();
        setpoint.setTemperature(8, 40.0);
        // 40.0 degrees is 4000 hundredths = 0x0FA0, written as 0xA0 0x0F.
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xA0, 0x0F}, setpoint.buildPayload());
        assertEquals(40.0, setpoint.getTemperature(8), 0);
        LightColorSlots bulb = new LightColorSlots();
        bulb.setColor(8, HslColor.FACTORY.of(0.5, 1.0, 0.25), 5);
        assertEquals(9, bulb.buildPayload().length);
        assertEquals(HslColor.FACTORY.of(0.5, 1.0, 0.25), bulb.getColor(8));
        ColorSlots packed = new ColorSlots();
        packed.setColor(8, PackedHslColor.PACKED_FACTORY.of(0.5, 0.4, 0.25, 1));
        assertEquals(5, packed.buildPayload().length);
        assertEquals(0.4, packed.getColor(8).getSaturation(), 1e-9);
    }

    @Test
    public void packedFieldsKeepTheirValues() {
        // an output whose on/off bit is cleared reads off again
        BitFlagSlots outputs = new BitFlagSlots();
        // Flags 0x81 mark slots 1 and 8. Each slot's on/off bit sits at the same position as its
        // flag, so the bit byte 0x81 turns both slots on.
        outputs.parseAdvert(new byte[]{(byte) 0x81, (byte) 0x81}, 0);
        assertEquals(1, outputs.getSlotValue(8));
        // A second advert replaces the earlier on/off state instead of adding to it, so both slots
        // read off.
        outputs.parseAdvert(new byte[]{(byte) 0x81, 0x00}, 0);
        assertEquals(0, outputs.getSlotValue(1));
        assertEquals(0, outputs.getSlotValue(8));

        // a display's 2-byte word (value 0.42, level 1.0) in its 3-byte entry
        MonochromeCommand display = new MonochromeCommand();
        byte[] displayBytes = {1, (byte) 0xAA, (byte) 0xFF, 0};
        display.parsePayload(displayBytes);
        assertArrayEquals(displayBytes, display.buildPayload());
        // a colour temperature entry: first 1.0, second 0.5, third 1.0
        RgbSlots warmth = new RgbSlots();
        byte[] warmthBytes = {1, (byte) 0xFF, (byte) 0xB2, (byte) 0xFF};
        warmth.parsePayload(warmthBytes);
        assertArrayEquals(warmthBytes, warmth.buildPayload());

        // packed colour: brightness in the nine top bits, read back and written at full
        ColorSlots colour = new ColorSlots();
        colour.parsePayload(new byte[]{1, 0, 0, (byte) 0x80, 0x7F});
        // The bytes read as the little-endian dword 0x7F800000, whose top nine bits are 0 1111
        // 1111 = 255, giving a brightness of 255/511.
        assertEquals(255 / 511.0, colour.getColor(1).getBrightness(), 1e-9);
        colour.setColor(1, PackedHslColor.PACKED_FACTORY.of(0, 0, 0, 0));
        // Even when set with brightness 0, the colour is written with all nine brightness bits
        // set, so the top byte is 0xFF.
        assertEquals((byte) 0xFF, colour.buildPayload()[4]);

        // a name longer than its 8 bytes is cut, and the token stays whole
        byte[] token = new byte[16];
        Arrays.fill(token, (byte) 0x5A);
        UserCommand user = new UserCommand();
        user.setName("Kitchen light over the sink");
        user.setToken(token);
        byte[] sent = user.buildPayload();
        // The name is trimmed first and then cut to 8 bytes, so "Kitchen " keeps its inner space
        // and no NUL follows.
        assertEquals("Kitchen ", new String(sent, 2, 8, StandardCharsets.UTF_8));
        assertArrayEquals(token, Arrays.copyOfRange(sent, 10, 26));

        // equal values are one key
        assertEquals(1, new HashSet<>(Arrays.asList(Uint8.FACTORY.fromInt(7), Uint8.FACTORY.fromInt(7))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(Uint16.FACTORY.fromInt(7), Uint16.FACTORY.fromInt(7))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(Uint32.FACTORY.fromInt(7), Uint32.FACTORY.fromInt(7))).size());
    }
}
