/*
 * Turns a device module into the view-state object that the device list displays. createItem first
 * builds the shared part from module data and stored preferences: name, display name, description,
 * icon, image folder, access flags and a timestamp. It then picks a type-specific builder through
 * an ordered instanceof chain and hands it that shared part. Each builder reads the module's
 * current readings and wraps them with the shared part.
 */
package app.navigation;

import app.device.BoilerState;
import app.device.DeviceType;
import app.module.ChannelModule;
import app.module.ColorModule;
import app.module.DeviceModule;
import app.module.DimmerModule;
import app.module.OutputModule;
import app.module.PowerModule;
import app.module.SensorModule;
import app.module.SpectrumModule;
import app.viewstate.BulbRgbViewState;
import app.viewstate.GateViewState;
import app.viewstate.KettleViewState;
import app.viewstate.LightViewState;
import app.viewstate.PlugViewState;
import app.viewstate.PowerViewState;
import app.viewstate.ShadeViewState;
import app.viewstate.SharedModuleViewState;
import app.viewstate.ViewState;

import android.content.Context;

public abstract class DeviceItemFactory {

    /**
     * Carries the colour module's current colour values and its on/off flag.
     */
    private static BulbRgbViewState createBulbItem(SharedModuleViewState info, ColorModule module) {
        BulbRgbViewState state = new BulbRgbViewState(module, info, module.getValues(), module.isOn());
        return state;
    }

    /**
     * Same steps as createDimmerItem apart from the view-state class. It reads the alternate name,
     * and the second-channel description and icon from preferences keyed by the module's name.
     */
    private static ViewState createGateItem(Context context, SharedModuleViewState info, ChannelModule module) {
        String name = DeviceNames.getAlternateDeviceName(context, module);
        String secondChannelDescription = ProxiPreferences.getSecondChannelDescriptionPrefix(context, module.getName());
        String secondChannelImageName = ProxiPreferences.getSecondChannelIcon(context, module.getName());
        // Always holds two flags, for channels 1 and 2, whatever getChannelCount returns; the
        // count is passed alongside them.
        boolean[] activeChannels = new boolean[]{module.isChannelOn(1), module.isChannelOn(2)};
        int activeChannelsCount = module.getChannelCount();
        GateViewState state = new GateViewState(module, info, name, secondChannelDescription, secondChannelImageName, activeChannels, activeChannelsCount);
        return state;
    }

    private static KettleViewState createThermostatItem(SharedModuleViewState info, PowerModule module) {
        // The temperature is cast to int, so a fractional reading such as 87.9 becomes 87. The
        // item counts as active whenever the boiler state is anything but STB. The keep flag comes
        // from isBoilerKeeping.
        KettleViewState state = new KettleViewState(module, info, (int) module.getTemperature(), module.getBoilerState() != BoilerState.STB, isBoilerKeeping(module), module.getTargetTemperature());
        return state;
    }

    private static ViewState createLightItem(SharedModuleViewState info, DimmerModule module) {
        boolean power = module.isOn();
        // Brightness is likewise cast to int, dropping any fraction.
        LightViewState state = new LightViewState(module, info, power, (int) module.getBrightness());
        return state;
    }

    /**
     * The order of the checks decides the builder when a module matches several types. ColorModule
     * is tested before SpectrumModule and PowerModule before SensorModule. OutputModule is tested
     * before ChannelModule here, the reverse of the order in DeviceImages.forDevice. Shared info
     * is built before any type check, so the module must not be null.
     */
    public static ViewState createItem(final Context context, DeviceModule module) {
        SharedModuleViewState info = createItemInfo(context, module);

        if(module instanceof ColorModule) {
            return createBulbItem(info, (ColorModule) module);
        } else if(module instanceof SpectrumModule) {
            return createPlugItem(info, (SpectrumModule)module);
        } else if(module instanceof PowerModule) {
            return createThermostatItem(info, (PowerModule) module);
        } else if(module instanceof SensorModule) {
            return createShadeItem(info, (SensorModule) module);
        } else if(module instanceof DimmerModule) {
            return createLightItem(info, (DimmerModule) module);
        } else if(module instanceof OutputModule) {
            // OutputModule items are built by createDimmerItem, which returns a PowerViewState.
            return createDimmerItem(context, info, (OutputModule) module);
        } else if(module instanceof ChannelModule) {
            return createGateItem(context, info, (ChannelModule) module);
        }
        // A module of none of the listed types yields null after its shared info has been built,
        // so callers must handle null.
        return null;
    }

    private static PlugViewState createPlugItem(SharedModuleViewState info, SpectrumModule module) {
        return new PlugViewState(module, info, module.isOn());
    }

    /**
     * Mirrors createGateItem step for step, including the two fixed channel flags, but wraps the
     * result in a PowerViewState.
     */
    private static ViewState createDimmerItem(Context context, SharedModuleViewState info, OutputModule module) {
        String name = DeviceNames.getAlternateDeviceName(context, module);
        String secondChannelDescription = ProxiPreferences.getSecondChannelDescriptionPrefix(context, module.getName());
        String secondChannelImageName = ProxiPreferences.getSecondChannelIcon(context, module.getName());
        boolean[] activeChannels = new boolean[]{module.isChannelOn(1), module.isChannelOn(2)};
        int activeChannelsCount = module.getChannelCount();
        PowerViewState state = new PowerViewState(module, info, name, secondChannelDescription, secondChannelImageName, activeChannels, activeChannelsCount);
        return state;
    }

    private static ShadeViewState createShadeItem(SharedModuleViewState info, SensorModule module) {
        // Position and target position are truncated to whole numbers in the same way.
        return new ShadeViewState(module, info, toMoveState(module), (int) module.getPosition(), (int) module.getTargetPosition(), module.isCalibrated(), module.hasTemperatureError(), module.hasOverloadError());
    }

    /**
     * Arguments in constructor order: the module name, then the display name from DeviceNames
     * (stored override or label). Then the description prefix and icon from preferences keyed by
     * the module name, and the image folder from DeviceImages. Then a constant false, whether the
     * access state equals FACTORY, whether it equals OTA, and the current wall-clock time in
     * milliseconds.
     */
    private static SharedModuleViewState createItemInfo(Context context, DeviceModule module) {
        SharedModuleViewState info = new SharedModuleViewState(module.getName(), DeviceNames.getDeviceName(context, module), ProxiPreferences.getDescriptionPrefix(context, module.getName()), DeviceImages.getImageFolder(module), ProxiPreferences.getIcon(context, module.getName()),
                false, module.getAccessState().equals(DeviceType.FACTORY), module.getAccessState().equals(DeviceType.OTA), System.currentTimeMillis());
        return info;
    }

    /**
     * Calibration moves are shown like normal moves. CALIBRATION_UP and MOVING_UP give UP,
     * CALIBRATION_DOWN and MOVING_DOWN give DOWN, and every other state gives STAND_BY.
     */
    private static ShadeViewState.MovingState toMoveState(SensorModule module) {
        switch (module.getCalibrationState()) {
            case CALIBRATION_UP:
            case MOVING_UP:
                return ShadeViewState.MovingState.UP;
            case CALIBRATION_DOWN:
            case MOVING_DOWN:
                return ShadeViewState.MovingState.DOWN;
            default: return ShadeViewState.MovingState.STAND_BY;
        }
    }

    /**
     * True only for HEATING_TO_BOIL_KEEP, BOILED_KEEP, HEATING_TO_SETPOINT_KEEP and KEEP; any
     * other state, STB included, gives false.
     */
    private static boolean isBoilerKeeping(PowerModule module) {
        BoilerState state = module.getBoilerState();
        return state == BoilerState.HEATING_TO_BOIL_KEEP || state == BoilerState.BOILED_KEEP ||
                state == BoilerState.HEATING_TO_SETPOINT_KEEP || state == BoilerState.KEEP;

    }

}
