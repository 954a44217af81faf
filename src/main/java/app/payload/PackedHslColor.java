/*
 * Packs an HSL color plus brightness into one little-endian 32-bit word: hue times 359 in bits 0
 * to 8, saturation times 100 in bits 9 to 15, lightness times 100 in bits 16 to 22 and brightness
 * times 511 in bits 23 to 31. It inherits the clamped fields and setters of HslColor but replaces
 * the six-byte form with this four-byte one. Factory.read reverses the packing through the mask
 * and shift getters.
 */
package app.payload;

import java.nio.ByteOrder;

public final class PackedHslColor extends HslColor {
   private static final int BRIGHTNESS_MASK = 511;
   private static final int BRIGHTNESS_SHIFT = 23;
   private static final int HUE_MASK = 511;
   private static final int HUE_SHIFT = 0;
   private static final int LIGHTNESS_MASK = 127;
   private static final int LIGHTNESS_SHIFT = 16;
   public static final PackedHslColor.Factory PACKED_FACTORY = new PackedHslColor.Factory();
   private static final int SATURATION_MASK = 127;
   private static final int SATURATION_SHIFT = 9;

   /**
    * These getters expose the layout that Factory.read uses to unpack.
    */
   public static final int getHueMask() {
      return HUE_MASK;
   }

   public static final int getHueShift() {
      return HUE_SHIFT;
   }

   public static final int getLightnessMask() {
      return LIGHTNESS_MASK;
   }

   public static final int getLightnessShift() {
      return LIGHTNESS_SHIFT;
   }

   public static final int getSaturationMask() {
      return SATURATION_MASK;
   }

   public static final int getSaturationShift() {
      return SATURATION_SHIFT;
   }

   public static final int getBrightnessMask() {
      return BRIGHTNESS_MASK;
   }

   public static final int getBrightnessShift() {
      return BRIGHTNESS_SHIFT;
   }

   @Override
   public PackedHslColor copy() {
      // Carries brightness over too, which the inherited copy leaves out.
      return PACKED_FACTORY.of(this.getHue(), this.getSaturation(), this.getLightness(), this.getBrightness());
   }

   @Override
   public void writeTo(byte[] dest, int offset) {
      if (dest == null || dest.length < offset + 4) {
         throw new IllegalArgumentException("Invalid size of bytes nor array not initialized");
      }

      this.setBrightness(Math.floor(Math.sqrt(500.0)));
      // Each part is truncated, masked to its width and shifted, so the fields cannot overlap.
      // Example: hue 0.5 gives 179 in the low bits, and saturation 0.5 gives 50 << 9 = 25600 above
      // them.
      int packed = ((int)(this.getHue() * 359.0) & HUE_MASK) << HUE_SHIFT
              | ((int)(this.getSaturation() * 100.0) & SATURATION_MASK) << SATURATION_SHIFT
              | ((int)(this.getLightness() * 100.0) & LIGHTNESS_MASK) << LIGHTNESS_SHIFT
              | ((int)(this.getBrightness() * 511.0) & BRIGHTNESS_MASK) << BRIGHTNESS_SHIFT;
      Uint32 word = Uint32.FACTORY.fromInt(packed);
      ByteOrder order = ByteOrder.LITTLE_ENDIAN;
      word.writeTo(dest, offset, order);
   }

   public static final class Factory {
      private Factory() {
      }

      public final PackedHslColor read(byte[] ray, int offset) {
         PackedHslColor color = new PackedHslColor();
         // Null or short input yields a color with every component at 0.0.
         if (ray != null && ray.length >= offset + 4) {
            Uint32.Factory words = Uint32.FACTORY;
            ByteOrder order = ByteOrder.LITTLE_ENDIAN;
            // A brightness field of 256 or more sets bit 31, making the int negative. >> then
            // sign-extends, but the nine-bit mask removes the copied bits, so each part comes back
            // as its unsigned field.
            int packed = words.readFrom(ray, offset, order).getValue();
            int hue = packed >> getHueShift() & getHueMask();
            int saturation = packed >> getSaturationShift() & getSaturationMask();
            int lightness = packed >> getLightnessShift() & getLightnessMask();
            int brightness = packed >> getBrightnessShift() & getBrightnessMask();
            color.setHue((double)hue / 359.0);
            color.setSaturation((double)saturation / 100.0);
            color.setLightness((double)lightness / 100.0);
            color.setBrightness((double)brightness / 511.0);
         }

         return color;
      }

      public final PackedHslColor of(double hue, double sat, double lit, double bright) {
         PackedHslColor color = new PackedHslColor();
         color.setHue(hue);
         color.setSaturation(sat);
         color.setLightness(lit);
         color.setBrightness(bright);
         return color;
      }
   }
}
