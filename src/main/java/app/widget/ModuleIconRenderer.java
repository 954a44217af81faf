/*
 * Maps a generic DeviceModule to its concrete module type so widget code can switch a channel on
 * or off, read its state, count channels, name them and draw their icons. Each dispatching method
 * tests the types in a fixed order with instanceof and uses the first match. Multi-channel types
 * take the channel position, while dimmer, color and switch modules act on the whole device.
 * isSupported accepts exactly the six types that setChannelPower and isOn act on, and callers
 * share the one static instance.
 */
package app.widget;

import app.module.ChannelModule;
import app.module.ColorModule;
import app.module.DeviceModule;
import app.module.DimmerModule;
import app.module.OutputModule;
import app.module.SpectrumModule;
import app.module.SwitchModule;

import android.content.Context;
import android.graphics.Bitmap;

import app.navigation.BitmapUtils;
import app.navigation.DeviceImages;
import app.navigation.DeviceNames;
import app.navigation.ProxiPreferences;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Completable;

public final class ModuleIconRenderer {
    public static final ModuleIconRenderer instance = new ModuleIconRenderer();

    /**
     * Pixels trimmed from every side of a loaded icon before it is returned.
     */
    private final static int iconPaddingPx = 32;

    private ModuleIconRenderer() {

    }

    /**
     * Returns the module's own Completable. For an unsupported type it returns one that fails with
     * an unknown device error when subscribed, rather than throwing here.
     */
    @NotNull
    public final Completable setChannelPower(@NotNull DeviceModule module, int position, boolean on) {
        if (module instanceof OutputModule) {
            return ((OutputModule) module).setChannel(position, on);
        }

        if (module instanceof ChannelModule) {
            return ((ChannelModule) module).setChannel(position, on);
        }

        if (module instanceof SpectrumModule) {
            return ((SpectrumModule) module).setChannel(position, on);
        }

        // These types have a single power state, so position is ignored.
        if (module instanceof DimmerModule) {
            return ((DimmerModule) module).setPower(on);
        }

        if (module instanceof ColorModule) {
            return ((ColorModule) module).setPower(on);
        }

        if (module instanceof SwitchModule) {
            return ((SwitchModule) module).setPower(on);
        }

        Completable error = Completable.error(new Throwable("unknown device"));
        return error;
    }

    /**
     * Only output and channel modules report a count; every other type, supported or not, counts
     * as one channel.
     */
    public final int getChannelCount(@NotNull DeviceModule module) {
        if (module instanceof OutputModule) {
            return ((OutputModule) module).getChannelCount();
        }
        if (module instanceof ChannelModule) {
            return ((ChannelModule) module).getChannelCount();
        }

        return 1;
    }

    @NotNull
    public final Bitmap createModuleIcon(@NotNull Context context, @NotNull DeviceModule module, int position, boolean on) {
        String defaultName;
        String state;
        String bmpPath = DeviceImages.getImageFolder(module);
        // Position 2 selects the icon stored for the second channel; any other value uses the main
        // icon.
        if (position == 2) {
            defaultName = ProxiPreferences.getSecondChannelIcon(context, module.getName());
        } else {
            defaultName = ProxiPreferences.getIcon(context, module.getName());
        }

        if (on) {
            state = "_on.png";
        } else {
            state = "_common.png";
        }

        // Loads the picture from the module's image folder using the chosen name and the state
        // suffix.
        Bitmap bitmap = BitmapUtils.loadBitmapWithDefault(context, bmpPath, defaultName, state);
        // Crops iconPaddingPx from each side: a 192 by 192 source gives a 128 by 128 icon starting
        // at 32, 32. A source of 64 px or less in either dimension leaves no area, and
        // createBitmap throws.
        Bitmap cutBitmap = Bitmap.createBitmap(
                bitmap,
                iconPaddingPx,
                iconPaddingPx,
                bitmap.getWidth() - (iconPaddingPx * 2),
                bitmap.getHeight() - (iconPaddingPx * 2)
        );

        // The full-size source is freed once the crop exists; only the cropped copy leaves this
        // method.
        bitmap.recycle();
        return cutBitmap;
    }

    @NotNull
    public final String getChannelName(@NotNull Context context, @NotNull DeviceModule module, int position) {
        // Same position rule as the icon: 2 gives the alternate name.
        if (position == 2) {
            String name = DeviceNames.getAlternateDeviceName(context, module);
            return name;
        } else {
            String name = DeviceNames.getDeviceName(context, module);
            return name;
        }
    }

    public final boolean isOn(@NotNull DeviceModule module, int position) {
        if (module instanceof OutputModule) {
            return ((OutputModule) module).isChannelOn(position);
        }
        if (module instanceof ChannelModule) {
            return ((ChannelModule) module).isChannelOn(position);
        }
        if (module instanceof SpectrumModule) {
            return ((SpectrumModule) module).isChannelOn(position);
        }
        if (module instanceof DimmerModule) {
            return ((DimmerModule) module).isOn();
        }
        if (module instanceof ColorModule) {
            return ((ColorModule) module).isOn();
        }
        if (module instanceof SwitchModule) {
            return ((SwitchModule) module).isOn();
        }

        // Unsupported types report off.
        return false;
    }

    public final boolean isSupported(@NotNull DeviceModule module) {
        return (
                module instanceof OutputModule ||
                        module instanceof ChannelModule ||
                        module instanceof SpectrumModule ||
                        module instanceof DimmerModule ||
                        module instanceof ColorModule ||
                        module instanceof SwitchModule
        );
    }
}
