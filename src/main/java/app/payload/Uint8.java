/*
 * Wraps an int as an unsigned byte value. fromByte masks to 0..255, while fromInt and fromDouble
 * store the int as given, fromDouble after truncating toward zero. equals accepts a Uint8, Byte,
 * Integer or Double, converting through the matching factory method, so (byte) 0x80 equals a Uint8
 * of 128.
 */
package app.payload;

public final class Uint8 {
   public static final Uint8.Factory FACTORY = new Uint8.Factory();
   private final int value;

   private Uint8(int x) {
      this.value = x;
   }

   public final int getValue() {
      return this.value;
   }

   /**
    * Narrows back to a signed byte: 200 becomes -56.
    */
   public final byte toByte() {
      return (byte)this.value;
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof Uint8) {
         if (this.value == ((Uint8)other).value) {
            result = true;
         } else {
            result = false;
         }
      } else if (other instanceof Byte) {
         result = this.equals(FACTORY.fromByte(((Number)other).byteValue()));
      } else if (other instanceof Integer) {
         result = this.equals(FACTORY.fromInt(((Number)other).intValue()));
      } else if (other instanceof Double) {
         result = this.equals(FACTORY.fromDouble(((Number)other).doubleValue()));
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public int hashCode() {
      return this.value;
   }

   public static final class Factory {
      private Factory() {
      }

      public final Uint8 fromByte(byte x) {
         return new Uint8(x & 255);
      }

      /**
       * Takes only the first element; a null or empty array gives zero.
       */
      public final Uint8 fromBytes(byte[] bytes) {
         Uint8 result;
         if (bytes != null && bytes.length != 0) {
            result = this.fromByte(bytes[0]);
         } else {
            result = this.fromInt(0);
         }

         return result;
      }

      public final Uint8 fromDouble(double x) {
         return this.fromInt((int)x);
      }

      public final Uint8 fromInt(int x) {
         return new Uint8(x);
      }
   }
}
