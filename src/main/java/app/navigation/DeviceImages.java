/*
 * Maps a device module to an asset folder and a list of image names to choose from. Both public
 * getters resolve the module through the same private enum lookup, so a given module's folder and
 * name list always come from one entry. DefaultStateImages builds two fixed file paths inside the
 * shade folder.
 */
package app.navigation;

import app.module.ChannelModule;
import app.module.ColorModule;
import app.module.DeviceModule;
import app.module.DimmerModule;
import app.module.OutputModule;
import app.module.PowerModule;
import app.module.SensorModule;
import app.module.SpectrumModule;

public abstract class DeviceImages {

    public static String[] getImageNames(DeviceModule module) {
        return DeviceImageType.forDevice(module).names;
    }

    public static String getImageFolder(DeviceModule module) {
        return DeviceImageType.forDevice(module).folder;
    }

    /**
     * Each constant pairs an asset folder path ending in a slash with the image names offered for
     * it; DEFAULT and PLUG share the plug folder but differ in names.
     */
    private static enum DeviceImageType {
        DEFAULT("device/plug/", new String[] {
                "default"
        }),
        SHADE("device/shade/", new String[] {
                "default", "shade1", "shade2", "shade3", "shade4", "shade5",
                "shade6", "shade8", "window"
        }),
        FAKRO_SHADE("device/fakro/", new String[] {
                "default", "fakro_roleta_wew", "fakro_roleta_zew"
        }),
        PLUG("device/plug/", new String[] {
                "default", "fan", "floorlamp1", "floorlamp2", "hood", "iron", "kettle", "plug",
                "plugus", "tablelamp1", "tablelamp3", "tablelamp4"
        }),
        LIGHT("device/dimmer/", new String[] {
                "default", "ceilinglamp", "ceilinglamplamp2", "ceilinglamplamp3", "bulb", "LEDbulb"
        }),
        KETTLE("device/kettle/", new String[] {
           "default"
        }),
        GATE("device/gate/", new String[]{
                "default", "garagedoor1", "garagedoor2", "garagedoor3", "gate1", "gate2", "gate3"
        }),
        KRISPOL("device/krispol/", new String[]{
                "default", "2","3","4","5"
        }),
        OCEA("device/ocea/", new String[]{
                "open", "close"
        }),
        BULBRGB("device/rgb/", new String[]{
                "default"
        });

        private final String folder;

        private final String[] names;

        private DeviceImageType(String folder, String[] names) {
            this.folder = folder;
            this.names = names;
        }

        /**
         * Checks run top to bottom and the first match wins, so a module that is both a
         * ColorModule and a SpectrumModule gets BULBRGB. SpectrumModule and OutputModule both map
         * to PLUG. A SensorModule with class id 53 gets the FAKRO_SHADE images; every other sensor
         * gets SHADE. A module matching none of the types, or a null module, falls through to
         * DEFAULT, because instanceof is false for null.
         */
        static DeviceImageType forDevice(DeviceModule module) {
            if(module instanceof ColorModule) return BULBRGB;
            if(module instanceof SpectrumModule) return PLUG;
            if(module instanceof PowerModule) return KETTLE;
            if(module instanceof SensorModule) {
                if(module.getClassId() == 53) return FAKRO_SHADE;
                else return SHADE;
            }
            if(module instanceof DimmerModule) return LIGHT;
            if(module instanceof ChannelModule) return GATE;
            if(module instanceof OutputModule) return PLUG;
            return DEFAULT;
        }
    }

    public static abstract class DefaultStateImages {

        /**
         * The file name is appended to the shade folder, giving device/shade/default_state_1.png
         * here and device/shade/default_state_2.png below.
         */
        public final static String defaultStateImage1 = DeviceImageType.SHADE.folder + "default_state_1.png";

        public final static String defaultStateImage2 = DeviceImageType.SHADE.folder + "default_state_2.png";

    }
}
