/*
 * Lists the settings that can be configured for a device module, each as a binding of an attribute
 * type to a module state. getStates picks one adder through an ordered instanceof chain, and that
 * adder appends its bindings to a new list. A module matching no type, or a null module, gets an
 * empty list.
 */
package app.navigation;

import app.device.model.AttributeType;
import app.module.ChannelModule;
import app.module.ColorModule;
import app.module.DeviceModule;
import app.module.DimmerModule;
import app.module.OutputModule;
import app.module.SpectrumModule;
import app.module.SwitchModule;
import app.settings.ModuleBinding;
import app.settings.ModuleState;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceStates {

    /**
     * Bulb, plug and highlight lists all start with the same single DEFAULT_STATE binding.
     */
    private static void addBulbStates(List list) {
        list.add(new ModuleBinding(AttributeType.DEFAULT_STATE, ModuleState.DEFAULT_STATE));
    }

    private static void addPlugStates(List list) {
        list.add(new ModuleBinding(AttributeType.DEFAULT_STATE, ModuleState.DEFAULT_STATE));
    }

    private static void addGateStates(List list) {
        list.add(new ModuleBinding(AttributeType.GATE_TYPE, ModuleState.GATE_TYPE));
    }

    /**
     * Three bindings in order: default state, light switch, then light source.
     */
    private static void addLightSwitchStates(List list) {
        list.add(new ModuleBinding(AttributeType.DEFAULT_STATE, ModuleState.DEFAULT_STATE));
        list.add(new ModuleBinding(AttributeType.LIGHT_SWITCH, ModuleState.LIGHT_SWITCH));
        list.add(new ModuleBinding(AttributeType.LIGHT_SOURCE, ModuleState.LIGHT_SOURCE));
    }

    private static void addHighlightStates(List list) {
        list.add(new ModuleBinding(AttributeType.DEFAULT_STATE, ModuleState.DEFAULT_STATE));
        list.add(new ModuleBinding(AttributeType.HIGHLIGHT, ModuleState.HIGHLIGHT));
    }

    /**
     * Four bindings in this order: power switch for channel 1, power switch for channel 2, default
     * state for channel 1, default state for channel 2. The channel-1 default pairs the plain
     * DEFAULT_STATE attribute with the DEFAULT_STATE_FIRST_CHANNEL state.
     */
    private static void addPowerSwitchStates(List list) {
        list.add(new ModuleBinding(AttributeType.POWER_SWITCH_FIRST_CHANNEL, ModuleState.POWER_SWITCH_FIRST_CHANNEL));
        list.add(new ModuleBinding(AttributeType.POWER_SWITCH_SECOND_CHANNEL, ModuleState.POWER_SWITCH_SECOND_CHANNEL));
        list.add(new ModuleBinding(AttributeType.DEFAULT_STATE, ModuleState.DEFAULT_STATE_FIRST_CHANNEL));
        list.add(new ModuleBinding(AttributeType.DEFAULT_STATE_SECOND_CHANNEL, ModuleState.DEFAULT_STATE_SECOND_CHANNEL));
    }

    /**
     * The first match wins, so a SwitchModule that is also a ColorModule gets only the plug
     * binding. Each call returns a new ArrayList that the caller may change freely. Raw-list
     * adders accept the bindings without generic checks.
     */
    public static final List<ModuleBinding> getStates(DeviceModule module) {
        List<ModuleBinding> list = new ArrayList<>();
        if(module instanceof SwitchModule) {
            addPlugStates(list);
        } else if(module instanceof ColorModule) {
            addBulbStates(list);
        } else if(module instanceof ChannelModule) {
            addGateStates(list);
        } else if(module instanceof OutputModule) {
            addPowerSwitchStates(list);
        } else if(module instanceof DimmerModule) {
            addLightSwitchStates(list);
        } else if(module instanceof SpectrumModule) {
            addHighlightStates(list);
        }
        return list;
    }

}
