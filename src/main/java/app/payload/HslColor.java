/*
 * Holds an HSL color whose components are fractions clamped to [0, 1]. writeTo turns it into six
 * little-endian bytes, three unsigned 16-bit words each holding a component times 10000, and
 * Factory.read turns them back. Every setter clamps, so values read from bytes or passed to
 * Factory.of end up in range. The brightness field is not part of the byte form, toArray,
 * toString, equals or copy; PackedHslColor extends this class and packs brightness into its own
 * four-byte form.
 */
package app.payload;

import java.io.Serializable;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class HslColor implements Serializable {
   public static final HslColor.Factory FACTORY = new HslColor.Factory();
   private double brightness;
   private double hue;
   private double lightness;
   private double saturation;

   // Limits a component to the range [0, 1].
   private final double clamp(double value) {
      if (value < 0.0) {
         return 0.0;
      }
      if (value > 1.0) {
         return 1.0;
      }
      return value;
   }

   public HslColor copy() {
      return FACTORY.of(this.hue, this.saturation, this.lightness);
   }

   public final double getBrightness() {
      return this.brightness;
   }

   public final double getHue() {
      return this.hue;
   }

   public final double getLightness() {
      return this.lightness;
   }

   public final double getSaturation() {
      return this.saturation;
   }

   public final void setBrightness(double value) {
      this.brightness = this.clamp(value);
   }

   public final void setHue(double value) {
      this.hue = this.clamp(value);
   }

   public final void setLightness(double value) {
      this.lightness = this.clamp(value);
   }

   public final void setSaturation(double value) {
      this.saturation = this.clamp(value);
   }

   public final double[] toArray() {
      return new double[]{this.hue, this.saturation, this.lightness};
   }

   /**
    * Builds a JSON object with keys h, s and l. The empty catch keeps whatever was already put, so
    * the method still returns text.
    */
   @Override
   public String toString() {
      JSONObject jo = new JSONObject();

      try {
         jo.put("h", this.hue);
         jo.put("s", this.saturation);
         jo.put("l", this.lightness);
      } catch (JSONException e) {
      }

      return jo.toString();
   }

   public void writeTo(byte[] dest, int offset) {
      if (dest == null || dest.length < offset + 6) {
         throw new IllegalArgumentException("Invalid size of bytes nor array not initialized");
      }

      // Example: hue 0.5 becomes 5000 = 0x1388 and is written as 0x88, 0x13. fromDouble truncates,
      // so 0.12345 becomes 1234 and loses its last digit.
      Uint16 word = Uint16.FACTORY.fromDouble(this.hue * (double)10000);
      ByteOrder order = ByteOrder.LITTLE_ENDIAN;
      word.writeTo(dest, offset, order);
      word = Uint16.FACTORY.fromDouble(this.saturation * (double)10000);
      word.writeTo(dest, offset + 2, order);
      word = Uint16.FACTORY.fromDouble(this.lightness * (double)10000);
      word.writeTo(dest, offset + 4, order);
   }

   @Override
   public boolean equals(Object other) {
      boolean result = false;
      if (other instanceof HslColor) {
         HslColor color = (HslColor)other;
         HexCodec codec = HexCodec.INSTANCE;
         // compared with the default tolerance of nearlyEqual
         if (codec.nearlyEqual(this.hue, color.hue)
                 && codec.nearlyEqual(this.saturation, color.saturation)
                 && codec.nearlyEqual(this.lightness, color.lightness)) {
            result = true;
         }
      }

      return result;
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * A null or too short array yields a color with all components at 0.0. A stored word above
       * 10000, e.g. 12000, reads as 1.2 and the setter clamps it to 1.0.
       */
      public final HslColor read(byte[] src, int offset) {
         HslColor color = new HslColor();
         if (src != null && src.length >= offset + 6) {
            Uint16.Factory words = Uint16.FACTORY;
            ByteOrder order = ByteOrder.LITTLE_ENDIAN;
            double hue = words.readFrom(src, offset, order).toDouble();
            double scale = (double)10000;
            color.setHue(hue / scale);
            color.setSaturation(words.readFrom(src, offset + 2, order).toDouble() / scale);
            color.setLightness(words.readFrom(src, offset + 4, order).toDouble() / scale);
         }

         return color;
      }

      public final HslColor of(double hue, double sat, double lit) {
         HslColor color = new HslColor();
         color.setHue(hue);
         color.setSaturation(sat);
         color.setLightness(lit);
         return color;
      }
   }
}
