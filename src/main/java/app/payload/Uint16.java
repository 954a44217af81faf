/*
 * Wraps an int as an unsigned 16-bit value and converts it to and from bytes in big- or
 * little-endian order. Factory builds values from a byte, two bytes, an int, a truncated double, a
 * hex string or an array slice. fromInt stores the int unmasked, so only its low 16 bits reach the
 * output. equals also accepts a Byte, Integer or String, converting it through the same factory
 * methods, and hashCode is the raw value.
 */
package app.payload;

import java.nio.ByteOrder;
import java.security.InvalidParameterException;

public final class Uint16 {
   public static final Uint16.Factory FACTORY = new Uint16.Factory();
   private final int value;

   private Uint16(int x) {
      this.value = x;
   }

   /**
    * Example: 0x1234 gives high byte 0x12 and low byte 0x34; bits above 15 are dropped here.
    */
   public final byte getHighByte() {
      return (byte)(this.value >> 8 & 255);
   }

   public final byte getLowByte() {
      return (byte)(this.value & 255);
   }

   public final int getValue() {
      return this.value;
   }

   public final double toDouble() {
      return (double)this.value;
   }

   public final byte[] toBytes(ByteOrder byteOrder) {
      byte[] bytes = new byte[2];
      this.writeTo(bytes, 0, byteOrder);
      return bytes;
   }

   /**
    * Needs offset in [0, length - 2]; little-endian writes 0x1234 as 0x34, 0x12. A null array
    * throws InvalidParameterException and a null order throws IllegalArgumentException, in both
    * cases before any byte is written.
    */
   public final void writeTo(byte[] dest, int offset, ByteOrder order) {
      if (dest == null) {
         throw new InvalidParameterException("Destination array error");
      } else if (offset >= 0 && offset <= dest.length - 2) {
         if (order == ByteOrder.BIG_ENDIAN) {
            dest[offset] = this.getHighByte();
            dest[offset + 1] = this.getLowByte();
         } else {
            if (order != ByteOrder.LITTLE_ENDIAN) {
               throw new IllegalArgumentException("Unknown ByteOrder: " + order);
            }

            dest[offset] = this.getLowByte();
            dest[offset + 1] = this.getHighByte();
         }

      } else {
         throw new ArrayIndexOutOfBoundsException(offset);
      }
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof Uint16) {
         if (this.value == ((Uint16)other).value) {
            result = true;
         } else {
            result = false;
         }
      } else if (other instanceof Byte) {
         result = this.equals(FACTORY.fromByte(((Number)other).byteValue()));
      } else if (other instanceof Integer) {
         result = this.equals(FACTORY.fromInt(((Number)other).intValue()));
      } else if (other instanceof String) {
         result = this.equals(FACTORY.fromHex((String)other));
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

      public final Uint16 fromByte(byte x) {
         return new Uint16(x & 255);
      }

      public final Uint16 fromBytes(byte upperByte, byte lowerByte) {
         // Masking each byte with 255 keeps a negative Java byte such as 0xFF (-1) from filling
         // the upper bits when it is widened to int.
         return new Uint16((upperByte & 255) << 8 | lowerByte & 255);
      }

      public final Uint16 fromDouble(double x) {
         return this.fromInt((int)x);
      }

      public final Uint16 fromHex(String hex) {
         byte[] bytes = HexCodec.INSTANCE.fromHex(hex);
         ByteOrder order = ByteOrder.BIG_ENDIAN;
         return this.readFrom(bytes, order);
      }

      public final Uint16 fromInt(int x) {
         return new Uint16(x);
      }

      public final Uint16 readFrom(byte[] source, int offset, ByteOrder order) {
         if (offset >= 0 && offset <= source.length - 2) {
            byte upper;
            byte lower;
            if (order == ByteOrder.BIG_ENDIAN) {
               upper = source[offset];
               lower = source[offset + 1];
            } else if (order == ByteOrder.LITTLE_ENDIAN) {
               upper = source[offset + 1];
               lower = source[offset];
            } else {
               lower = 0;
               upper = lower;
            }

            return this.fromBytes(upper, lower);
         } else {
            throw new ArrayIndexOutOfBoundsException(offset);
         }
      }

      public final Uint16 readFrom(byte[] bytes, ByteOrder order) {
         Uint16 result;
         // Returns zero for a null or empty array. A one-byte array still reaches the two-byte
         // bounds check and throws.
         if (bytes != null && bytes.length != 0) {
            result = this.readFrom(bytes, 0, order);
         } else {
            result = this.fromInt(0);
         }

         return result;
      }
   }
}
