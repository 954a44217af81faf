/*
 * Wraps an int as an unsigned 32-bit value and converts it to and from four bytes in big- or
 * little-endian order, at twice the width of Uint16. All 32 bits fit in the int, so getValue is
 * negative whenever bit 31 is set; callers that unpack fields, as PackedHslColor does, mask after
 * shifting. equals accepts a Uint32, Byte, Integer or hex String, converting the last three
 * through the factory first.
 */
package app.payload;

import java.nio.ByteOrder;
import java.security.InvalidParameterException;

public final class Uint32 {
   public static final Uint32.Factory FACTORY = new Uint32.Factory();
   private final int value;

   private Uint32(int x) {
      this.value = x;
   }

   /**
    * The four getters split the value by shifting 24, 16, 8 and 0 bits: 0x12345678 gives 0x12,
    * 0x34, 0x56 and 0x78.
    */
   public final byte getHighByte() {
      return (byte)(this.value >> 24 & 255);
   }

   public final byte getLowByte() {
      return (byte)(this.value & 255);
   }

   public final byte getLowerMiddleByte() {
      return (byte)(this.value >> 8 & 255);
   }

   public final int getValue() {
      return this.value;
   }

   public final byte getUpperMiddleByte() {
      return (byte)(this.value >> 16 & 255);
   }

   /**
    * Needs offset in [0, length - 4]; little-endian writes 0x12345678 as 0x78, 0x56, 0x34, 0x12. A
    * null array or null order throws before any byte is written.
    */
   public final void writeTo(byte[] dest, int offset, ByteOrder order) {
      if (dest == null) {
         throw new InvalidParameterException("Destination array error");
      } else if (offset >= 0 && offset <= dest.length - 4) {
         if (order == ByteOrder.BIG_ENDIAN) {
            dest[offset] = this.getHighByte();
            dest[offset + 1] = this.getUpperMiddleByte();
            dest[offset + 2] = this.getLowerMiddleByte();
            dest[offset + 3] = this.getLowByte();
         } else {
            if (order != ByteOrder.LITTLE_ENDIAN) {
               throw new IllegalArgumentException("Unknown ByteOrder: " + order);
            }

            dest[offset] = this.getLowByte();
            dest[offset + 1] = this.getLowerMiddleByte();
            dest[offset + 2] = this.getUpperMiddleByte();
            dest[offset + 3] = this.getHighByte();
         }

      } else {
         throw new ArrayIndexOutOfBoundsException(offset);
      }
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof Uint32) {
         if (this.value == ((Uint32)other).value) {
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

      public final Uint32 fromByte(byte x) {
         return new Uint32(x & 255);
      }

      public final Uint32 fromBytes(byte highestByte, byte upperByte, byte lowerByte, byte lowestByte) {
         // Each byte is masked to 0..255 before shifting, so only the top byte can make the result
         // negative: FF FF FF FF gives -1.
         return new Uint32((highestByte & 255) << 24 | (upperByte & 255) << 16 | (lowerByte & 255) << 8 | lowestByte & 255);
      }

      public final Uint32 fromHex(String hex) {
         byte[] bytes = HexCodec.INSTANCE.fromHex(hex);
         ByteOrder order = ByteOrder.BIG_ENDIAN;
         return this.readFrom(bytes, order);
      }

      public final Uint32 fromInt(int x) {
         return new Uint32(x);
      }

      public final Uint32 readFrom(byte[] source, int offset, ByteOrder order) {
         if (offset >= 0 && offset <= source.length - 4) {
            byte highest;
            byte upper;
            byte lower;
            byte lowest;
            if (order == ByteOrder.BIG_ENDIAN) {
               highest = source[offset];
               upper = source[offset + 1];
               lower = source[offset + 2];
               lowest = source[offset + 3];
            } else if (order == ByteOrder.LITTLE_ENDIAN) {
               highest = source[offset + 3];
               upper = source[offset + 2];
               lower = source[offset + 1];
               lowest = source[offset];
            } else {
               highest = 0;
               lowest = 0;
               upper = 0;
               lower = 0;
            }

            return this.fromBytes(highest, upper, lower, lowest);
         } else {
            throw new ArrayIndexOutOfBoundsException(offset);
         }
      }

      public final Uint32 readFrom(byte[] bytes, ByteOrder order) {
         // Unlike Uint16 there is no empty-array fallback: fewer than four bytes fail the bounds
         // check and throw ArrayIndexOutOfBoundsException.
         return this.readFrom(bytes, 0, order);
      }
   }
}
