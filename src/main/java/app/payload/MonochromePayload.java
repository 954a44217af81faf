/*
 * Packs two fractions into one little-endian 16-bit word and unpacks them: value scaled by 100 in
 * bits 0 to 6, and level scaled by 511 in bits 7 to 15. writeTo and Factory.read use the same mask
 * and shift constants. read returns a payload with both fields at 0.0 when the array is null or
 * has fewer than two bytes after offset.
 */
package app.payload;

import java.nio.ByteOrder;

public final class MonochromePayload {
   private static final int FIRST_MASK = 127;
   private static final int FIRST_SHIFT = 0;
   public static final MonochromePayload.Factory FACTORY = new MonochromePayload.Factory();
   private double level;
   private static final int SECOND_MASK = 511;
   private static final int SECOND_SHIFT = 7;
   private double value;

   public static final int getFirstMask() {
      return FIRST_MASK;
   }

   public static final int getFirstShift() {
      return FIRST_SHIFT;
   }

   public static final int getSecondMask() {
      return SECOND_MASK;
   }

   public static final int getSecondShift() {
      return SECOND_SHIFT;
   }

   public final void setLevel(double level) {
      this.level = level;
   }

   public final void setValue(double value) {
      this.value = value;
   }

   public final void writeTo(byte[] dest, int offset) {
      if (dest == null || dest.length < offset + 2) {
         throw new IllegalArgumentException("Invalid size of bytes nor array not initialized");
      }

      Logger logger = Logger.INSTANCE;
      logger.error("PAYLOAD", "getMonochromeBytes " + this.value + "/" + this.level);

      // Example: value 0.3 gives 30 = 0x1E and level 0.5 gives 255 << 7 = 0x7F80, so the word is
      // 0x7F9E, written as 0x9E, 0x7F. A value above 1.27 wraps through the seven-bit mask.
      int valueBits = (int)(this.value * 100.0) & FIRST_MASK;
      int levelBits = ((int)(this.level * 511.0) & SECOND_MASK) << SECOND_SHIFT;
      logger.error("M0DUS", valueBits + "|" + levelBits);
      HexCodec codec = HexCodec.INSTANCE;
      logger.error("M0DUS", "DEST bef " + codec.toHex(dest));
      Uint16 word = Uint16.FACTORY.fromInt(valueBits | levelBits);
      ByteOrder order = ByteOrder.LITTLE_ENDIAN;
      word.writeTo(dest, offset, order);
      logger.error("M0DUS", "DEST aft " + codec.toHex(dest));
   }

   public static final class Factory {
      private Factory() {
      }

      public final MonochromePayload read(byte[] ray, int offset) {
         MonochromePayload payload = new MonochromePayload();
         if (ray != null && ray.length >= offset + 2) {
            Uint16.Factory words = Uint16.FACTORY;
            ByteOrder order = ByteOrder.LITTLE_ENDIAN;
            int packed = words.readFrom(ray, offset, order).getValue();
            int valueBits = packed >> MonochromePayload.getFirstShift() & MonochromePayload.getFirstMask();
            int levelBits = packed >> MonochromePayload.getSecondShift() & MonochromePayload.getSecondMask();
            // Reading 0x9E, 0x7F gives 30, so 0.3, and 0x7F9E >> 7 = 255, so 255 / 511, about
            // 0.499. Because writing truncates, level does not round-trip exactly.
            payload.setValue((double)valueBits / 100.0);
            payload.setLevel((double)levelBits / 511.0);
         }

         return payload;
      }
   }
}
