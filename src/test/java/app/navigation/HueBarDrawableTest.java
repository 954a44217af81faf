/*
 * Checks HueBarDrawable's conversions between a seekbar index in 0..MAX_INDEX, HSL components in
 * 0..1 and RGB components in 0..255.
 */
package app.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hue bar's conversions (issue 7): seekbar index 0..360 <-> HSL in 0..1 <-> RGB in 0..255. */
public class HueBarDrawableTest {

    @Test
    public void indexHslAndRgbConversions() {
        assertArrayEquals(new int[]{255, 0, 0}, HueBarDrawable.getRgbForIndex(0));
        assertArrayEquals(new int[]{0, 255, 0}, HueBarDrawable.getRgbForIndex(120));
        assertArrayEquals(new int[]{0, 0, 255}, HueBarDrawable.getRgbForIndex(240));
        // The last index maps back to red, just like index 0, because hue wraps around the circle.
        assertArrayEquals(new int[]{255, 0, 0}, HueBarDrawable.getRgbForIndex(HueBarDrawable.MAX_INDEX));
        for (int i = 0; i <= HueBarDrawable.MAX_INDEX; i++) {
            // Every index must survive a round trip through HSL unchanged.
            assertEquals(i, HueBarDrawable.getIndexFromHsl(HueBarDrawable.getHslForIndex(i)));
        }
        // Only the hue is used here: 0.25 of the circle gives index 90, whatever the saturation
        // and lightness.
        assertEquals(90, HueBarDrawable.getIndexFromHsl(new double[]{0.25, 0.3, 0.7}));
        // Zero saturation gives grey, with 0.5 × 255 = 127.5 rounded up to 128.
        assertArrayEquals(new int[]{128, 128, 128}, HueBarDrawable.hslToRgb(0.6, 0, 0.5));
        // With lightness 0.5 and saturation 0.5, the low channel is 0.25 × 255 = 63.75 → 64 and
        // the high ones are 0.75 × 255 = 191.25 → 191.
        assertArrayEquals(new int[]{64, 191, 191}, HueBarDrawable.hslToRgb(0.5, 0.5, 0.5));
        // Full lightness gives white for any hue.
        assertArrayEquals(new int[]{255, 255, 255}, HueBarDrawable.hslToRgb(0.3, 1, 1));
    }
}
