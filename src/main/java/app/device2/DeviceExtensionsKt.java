/*
 * Helpers that turn advertised device features into readable values: an output's on/off state from
 * BitFlagSlots, a level from ByteFlagSlots and a brightness from DualByteSlots. Each primary
 * method looks the feature up by class on the device and returns a fallback when that feature is
 * absent. The mask/marker overloads stand in for default arguments: bit 1 replaces the index with
 * 1, and bit 2 replaces the fallback with 0.0.
 */
package app.device2;

import app.device.payload.BitFlagSlots;
import app.device.payload.ByteFlagSlots;
import app.device.payload.DualByteSlots;
import app.payload.Uint8;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class DeviceExtensionsKt {
    public static final double getLevel(AbstractBleDevice $this$level, int index, double otherwise) {
        Intrinsics.checkNotNullParameter($this$level, "<this>");
        ByteFlagSlots commandData = (ByteFlagSlots) $this$level.getDeviceFeature(Reflection.getOrCreateKotlinClass(ByteFlagSlots.class));
        if (commandData == null) {
            return otherwise;
        } else {
            // Raw 1 is raised to 2 before halving, so it reads as 1.0 rather than 0.5; raw 0 gives
            // 0.0 and raw 100 gives 50.0.
            int channelRaw = Uint8.FACTORY.fromByte(commandData.getSlotValue(index)).getValue();
            if (channelRaw == 1) {
                channelRaw = 2;
            }
            return (double)channelRaw / 2.0;
        }
    }

    public static double getLevel(AbstractBleDevice device, int index, double otherwise, int mask, Object marker) {
        // Example: mask 3 calls getLevel(device, 1, 0.0) whatever index and otherwise were passed.
        return getLevel(device, (mask & 1) != 0 ? 1 : index, (mask & 2) != 0 ? 0.0 : otherwise);
    }

    public static boolean isOutputOn(AbstractBleDevice device, int index, int mask, Object marker) {
        return isOutputOn(device, (mask & 1) != 0 ? 1 : index);
    }

    public static final boolean isOutputOn(AbstractBleDevice $this$isOutputOn, int index) {
        Intrinsics.checkNotNullParameter($this$isOutputOn, "<this>");
        BitFlagSlots commandData = (BitFlagSlots) $this$isOutputOn.getDeviceFeature(Reflection.getOrCreateKotlinClass(BitFlagSlots.class));
        // A missing feature counts as off, and only a slot value above zero counts as on.
        int slotValue = commandData != null ? commandData.getSlotValue(index) : 0;
        boolean isOn =slotValue > 0;
        return isOn ;
    }

    public static double getBrightness(AbstractBleDevice device, int index, double otherwise, int mask, Object marker) {
        // DimmerDevice passes mask 1, so the index becomes 1 but its -1.0 fallback is kept.
        return getBrightness(device, (mask & 1) != 0 ? 1 : index, (mask & 2) != 0 ? 0.0 : otherwise);
    }

    public static final double getBrightness(AbstractBleDevice $this$brightness, int index, double otherwise) {
        Intrinsics.checkNotNullParameter($this$brightness, "<this>");

        DualByteSlots commandData = (DualByteSlots) $this$brightness.getDeviceFeature(Reflection.getOrCreateKotlinClass(DualByteSlots.class));

        if (commandData == null) {
            return otherwise;
        } else {
            // Only the first value of the slot is used, with the same raise from 1 to 2 as
            // getLevel. The scale is therefore half a raw unit, which is why
            // DimmerDevice.setBrightness writes the level times two.
            int brightnessRaw = Uint8.FACTORY.fromByte(commandData.getFirstValue(index)).getValue();
            if (brightnessRaw == 1) {
                brightnessRaw = 2;
            }
            return brightnessRaw / 2.0;
        }

    }

}
