/*
 * Packs three fractions into three bytes and reads them back. The first fraction is scaled by 255
 * into one byte. A little-endian 16-bit word follows it, holding the second scaled by 100 in bits
 * 0 to 6 and the third scaled by 511 in bits 7 to 15. writeTo and Factory.read share the mask and
 * shift constants, so both sides agree on the layout.
 */
package app.payload;

import java.nio.ByteOrder;

public final class EnvironmentPayload {
   private static final int SECOND_MASK = 127;
   private static final int SECOND_SHIFT = 0;
   public static final EnvironmentPayload.Factory FACTORY = new EnvironmentPayload.Factory();
   private double first;
   private double second;
   private double third;
   private static final int THIRD_MASK = 511;
   private static final int THIRD_SHIFT = 7;

   public static final int getSecondMask() {
      return SECOND_MASK;
   }

   public static final int getSecondShift() {
      return SECOND_SHIFT;
   }

   public static final int getThirdMask() {
      return THIRD_MASK;
   }

   public static final int getThirdShift() {
      return THIRD_SHIFT;
   }

   public final void setFirst(double first) {
      this.first = first;
   }

   public final void setSecond(double second) {
      this.second = second;
   }

   public final void setThird(double third) {
      this.third = third;
   }

   public final void writeTo(byte[] dest, int offset) {
      if (dest == null || dest.length < offset + 3) {
         throw new IllegalArgumentException("Invalid size of bytes nor array not initialized");
      }

      Logger logger = Logger.INSTANCE;
      logger.error("PAYLOAD", "getTemperatureBytes " + this.first + "/" + this.second + "/" + this.third);

      // Example: first 0.5, second 0.25 and third 1.0 give 127, 25 and 511 << 7 = 0xFF80. The word
      // 0xFF99 is written after the first byte as 0x99, 0xFF. A second above 1.27 exceeds seven
      // bits and wraps through the mask, e.g. 1.5 gives 150 & 127 = 22.
      int firstBits = (int)(this.first * 255.0);
      int secondBits = ((int)(this.second * 100.0) & SECOND_MASK) << SECOND_SHIFT;
      int thirdBits = ((int)(this.third * 511.0) & THIRD_MASK) << THIRD_SHIFT;
      logger.error("M0DUS", firstBits + "|" + secondBits + "|" + thirdBits);
      HexCodec codec = HexCodec.INSTANCE;
      logger.error("M0DUS", "DEST bef " + codec.toHex(dest));
      dest[offset] = (byte)firstBits;
      logger.error("M0DUS", "DEST mid " + codec.toHex(dest));
      Uint16 word = Uint16.FACTORY.fromInt(secondBits | thirdBits);
      ByteOrder order = ByteOrder.LITTLE_ENDIAN;
      word.writeTo(dest, offset + 1, order);
      logger.error("M0DUS", "DEST aft " + codec.toHex(dest));
   }

   public static final class Factory {
      private Factory() {
      }

      public final EnvironmentPayload read(byte[] ray, int offset) {
         EnvironmentPayload payload = new EnvironmentPayload();
         // A null or too short array leaves all three fields at 0.0 instead of throwing. Reading
         // 0x99, 0xFF gives 0xFF99 & 127 = 25, so 0.25, and 0xFF99 >> 7 = 511, so 1.0.
         if (ray != null && ray.length >= offset + 3) {
            Uint8 firstByte = Uint8.FACTORY.fromByte(ray[offset]);
            Uint16.Factory words = Uint16.FACTORY;
            ByteOrder order = ByteOrder.LITTLE_ENDIAN;
            int packed = words.readFrom(ray, offset + 1, order).getValue();
            int secondBits = packed >> EnvironmentPayload.getSecondShift() & EnvironmentPayload.getSecondMask();
            int thirdBits = packed >> EnvironmentPayload.getThirdShift() & EnvironmentPayload.getThirdMask();
            payload.setFirst((double)firstByte.getValue() / 255.0);
            payload.setSecond((double)secondBits / 100.0);
            payload.setThird((double)thirdBits / 511.0);
         }

         return payload;
      }
   }
}
