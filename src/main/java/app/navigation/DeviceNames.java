/*
 * Resolves display names for a device. A non-null, non-empty name stored in preferences under the
 * module's name wins; otherwise the module's label is returned. The alternate name follows the
 * same rule with the stored second-channel name.
 */
package app.navigation;

import android.content.Context;

import app.module.DeviceModule;

public abstract class DeviceNames {

    public static String getDeviceName(Context context, DeviceModule module) {
        String name = ProxiPreferences.getDeviceNamePrefix(context, module.getName());
        if(name != null && !name.isEmpty()) {
            return name;
        }
        return module.getLabel();
    }

    public static String getAlternateDeviceName(Context context, DeviceModule module) {
        String alternateName = ProxiPreferences.getSecondChannelDeviceNamePrefix(context, module.getName());
        if(alternateName != null && !alternateName.isEmpty()) {
            return alternateName;
        }
        return module.getLabel();
    }

}
