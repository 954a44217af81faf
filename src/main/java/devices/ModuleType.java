/*
 * Lists the module kinds the app knows and maps between numeric class ids, interface classes, BLE
 * device objects and demo controllers. fromClassId turns an advertised id into a constant, and
 * createModule builds the matching AbstractBleDevice subtype for ModuleFactory. fromInterface and
 * createController serve the demo list in ModuleListScanner. Each constant carries only a display
 * name.
 */
package devices;

import android.bluetooth.BluetoothDevice;

import app.device2.AbstractBleDevice;
import app.device2.ColorDevice;
import app.device2.DimmerDevice;
import app.device2.GateDevice;
import app.device2.OutletDevice;
import app.device2.PlugModule;
import app.device2.PowerModule;
import app.device2.SensorDevice;
import app.device2.ShadeModule;
import app.device2.SonosModule;
import app.device2.StateDevice;
import app.device2.SyncrotecDevice;
import app.module.ChannelModule;
import app.module.ColorModule;
import app.module.DimmerModule;
import app.module.OutputModule;
import app.module.SensorModule;
import app.module.SpectrumModule;
import app.payload.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.payload.Uint16;
import demo.DemoBulb;
import demo.DemoDevice;
import demo.DemoGate;
import demo.DemoKettle;
import demo.DemoLight;
import demo.DemoPlug;
import demo.DemoPower;
import demo.DemoShade;

public enum ModuleType {
    UNKNOWN("Unknown"),
    PROXI_LIGHT("rb-D1S2"),
    PROXI_GATE("Gate Opener"),
    PROXI_SHADE("rb-TSR1S2"),
    PROXI_POWER("rb-R2S2"),
    PROXI_WINDOW("Window Motor"),
    PROXI_BULB_WHITE("Soraa Lamp"),
    PROXI_KETTLE("Proxi Kettle"),
    PROXI_BULB_RGBW("Proxi Bulb RGBW"),
    PROXI_R1S1("WeMo-R1S1"),
    PROXI_CONTROLLER_RGB("Controller RGB"),
    PROXI_PLUG("Proxi Plug"),
    PROXI_TESTER("RSSI Tester"),
    SEED_SHADE_CONTROLLER("Seed Shade Controller"),
    PWM4_DevKit("PWM4_DevKit"),
    PWM1_DevKit("PWM1_DevKit"),
    OLD_PROXI_KETTLE("Proxi Kettle 1.1"),
    OLD_PROXI_GATE("Proxi Gate 1.1"),
    OLD_PROXI_PLUG("Proxi Plug"),
    OLD_PROXI_BULB_RGBW("LedE 1.1"),
    OLD_PROXI_BULB_WHITE("Soraa 1.1"),
    OLD_PROXI_LIGHT("Light 1.1"),
    OLD_PROXI_POWER("Power 1.1"),
    OLD_PROXI_SHADE("Shade 1.1"),
    MIDEA_KETTLE("Midea Kettle"),
    SONOS("Sonos"),
    LIGHT_RGBW_SYNCROTEC("Syncrotec RGBW"),
    LIGHT_SYNCROTEC_CT1("Syncrotec CT1 W-W"),
    LIGHT_SYNCROTEC_D1("Syncrotec Light D1"),
    STRIPE_WW("Syncrotec Extra White"),
    SEED_SWITCH("Seed Control"),
    SEED_CONTROL("Seed Swtch"),
    NEW_PROXI_SHADE("Shade 1.3"),
    GATE_LIKE_SHADE("Gate for horizontal Shade"),
    PROXI_PLUG_US("Proxi Plug US");

    public static final Companion Companion = new Companion(null);
    /**
     * Human-readable label per constant; no lookup in this file uses it.
     */
    private final String displayName;

    ModuleType(String str) {
        this.displayName = str;
    }

    /**
     * Several constants share one device class; for example, the old plug, the newer plug and the
     * US plug all give PlugModule. UNKNOWN, and any other constant without a case such as the
     * tester, returns null, so ModuleFactory creates no module for unrecognised class ids.
     */
    public final AbstractBleDevice createModule(BluetoothDevice device) {
        Intrinsics.checkNotNullParameter(device, "device");
        switch (this) {
            case PROXI_LIGHT:
            case OLD_PROXI_LIGHT:
                return new DimmerDevice(device);
            case PROXI_POWER:
            case OLD_PROXI_POWER:
                return new PowerModule(device);
            case PROXI_GATE:
            case OLD_PROXI_GATE:
            case GATE_LIKE_SHADE:
                return new GateDevice(device);
            // All four shade-controller constants share ShadeModule, and the window type below
            // builds the same class.
            case PROXI_SHADE:
            case OLD_PROXI_SHADE:
            case SEED_SHADE_CONTROLLER:
            case NEW_PROXI_SHADE:
                return new ShadeModule(device);
            case PROXI_WINDOW:
                return new ShadeModule(device);
            case PROXI_BULB_WHITE:
            case OLD_PROXI_BULB_WHITE:
                return new StateDevice(device);
            case PROXI_KETTLE:
            case OLD_PROXI_KETTLE:
            case MIDEA_KETTLE:
                return new SensorDevice(device);
            case SONOS:
                return new SonosModule(device);
            // The RGBW bulbs, the RGB controller and the four-channel dev kit all build
            // ColorDevice.
            case PROXI_BULB_RGBW:
            case OLD_PROXI_BULB_RGBW:
                return new ColorDevice(device);
            case PROXI_CONTROLLER_RGB:
                return new ColorDevice(device);
            case PROXI_R1S1:
                // R1S1Module is a PowerModule subtype declared in this package.
                return new R1S1Module(device);
            case PROXI_PLUG:
            case OLD_PROXI_PLUG:
            case PROXI_PLUG_US:
                return new PlugModule(device);
            case PWM1_DevKit:
                return new StateDevice(device);
            case PWM4_DevKit:
                return new ColorDevice(device);
            // Three light constants share SyncrotecDevice, while STRIPE_WW builds OutletDevice.
            case LIGHT_RGBW_SYNCROTEC:
                return new SyncrotecDevice(device);
            case LIGHT_SYNCROTEC_CT1:
                return new SyncrotecDevice(device);
            case LIGHT_SYNCROTEC_D1:
                return new SyncrotecDevice(device);
            // Both switch constants share StateDevice with the white bulbs and the one-channel dev
            // kit.
            case SEED_SWITCH:
            case SEED_CONTROL:
                return new StateDevice(device);
            case STRIPE_WW:
                return new OutletDevice(device);
            default:
                return null;
        }
    }

    /**
     * Covers fewer constants than createModule: among others the white bulbs, R1S1, the tester and
     * both dev kits fall to the default and return null. Each of the seven constants fromInterface
     * can return has a case here, so getControllerFor gives null only for interfaces that are not
     * mapped.
     */
    public final DemoDevice createController() {
        switch (this) {
            case PROXI_LIGHT:
            case OLD_PROXI_LIGHT:
                return new DemoLight();
            case PROXI_POWER:
            case OLD_PROXI_POWER:
                return new DemoPower();
            case PROXI_GATE:
            case OLD_PROXI_GATE:
            case GATE_LIKE_SHADE:
                return new DemoGate();
            case PROXI_SHADE:
            case OLD_PROXI_SHADE:
            case SEED_SHADE_CONTROLLER:
            case NEW_PROXI_SHADE:
                return new DemoShade();
            case PROXI_WINDOW:
                return new DemoShade();
            case PROXI_KETTLE:
            case OLD_PROXI_KETTLE:
            case MIDEA_KETTLE:
                return new DemoKettle();
            case PROXI_BULB_RGBW:
            case OLD_PROXI_BULB_RGBW:
                return new DemoBulb();
            case PROXI_CONTROLLER_RGB:
                return new DemoBulb();
            case PROXI_PLUG:
            case OLD_PROXI_PLUG:
            case PROXI_PLUG_US:
                return new DemoPlug();
            default:
                return null;
        }
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Reads the id as an int and walks nested switches, each covering one block of ids.
         * Examples: 2 gives the old power type and 18 the newer one. 33, 37 and 38 map explicitly
         * to UNKNOWN, as does every unlisted value such as 5, 31 or 100.
         */
        public final ModuleType fromClassId(Uint16 classId) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Logger logger = Logger.INSTANCE;
            // Logs at error level on every call, whatever the result.
            logger.error("PLUGUS", "moduleTypeForClassID " + classId + "/ int " + classId.getValue());
            int value = classId.getValue();
            // 12, 51 and 52 are tested before the switches; their results are returned where each
            // if block closes, further down.
            if (value != 12) {
                if (value != 51) {
                    if (value != 52) {
                        switch (value) {
                            case 1:
                                return ModuleType.OLD_PROXI_LIGHT;
                            case 2:
                                return ModuleType.OLD_PROXI_POWER;
                            case 3:
                                return ModuleType.OLD_PROXI_SHADE;
                            case 4:
                                return ModuleType.OLD_PROXI_GATE;
                            default:
                                switch (value) {
                                    case 7:
                                        return ModuleType.OLD_PROXI_BULB_WHITE;
                                    case 8:
                                        return ModuleType.OLD_PROXI_BULB_RGBW;
                                    case 9:
                                        return ModuleType.OLD_PROXI_KETTLE;
                                    default:
                                        switch (value) {
                                            case 17:
                                                return ModuleType.PROXI_LIGHT;
                                            case 18:
                                                return ModuleType.PROXI_POWER;
                                            case 19:
                                                return ModuleType.PROXI_SHADE;
                                            case 20:
                                                return ModuleType.PROXI_GATE;
                                            case 21:
                                                return ModuleType.PROXI_R1S1;
                                            case 22:
                                                return ModuleType.PROXI_CONTROLLER_RGB;
                                            case 23:
                                                return ModuleType.PROXI_BULB_WHITE;
                                            case 24:
                                                return ModuleType.PROXI_BULB_RGBW;
                                            case 25:
                                                return ModuleType.PROXI_KETTLE;
                                            case 26:
                                                return ModuleType.SEED_SHADE_CONTROLLER;
                                            case 27:
                                                return ModuleType.PROXI_WINDOW;
                                            case 28:
                                                return ModuleType.PROXI_PLUG;
                                            case 29:
                                                return ModuleType.PWM1_DevKit;
                                            case 30:
                                                return ModuleType.PWM4_DevKit;
                                            default:
                                                switch (value) {
                                                    case 33:
                                                        return ModuleType.UNKNOWN;
                                                    case 34:
                                                        return ModuleType.MIDEA_KETTLE;
                                                    case 35:
                                                        return ModuleType.SONOS;
                                                    case 36:
                                                        return ModuleType.PROXI_PLUG_US;
                                                    case 37:
                                                        return ModuleType.UNKNOWN;
                                                    case 38:
                                                        return ModuleType.UNKNOWN;
                                                    default:
                                                        // 64 to 66 are the highest ids recognised; anything
                                                        // above 66 reaches this final default and gives
                                                        // UNKNOWN.
                                                        switch (value) {
                                                            case 64:
                                                                return ModuleType.LIGHT_RGBW_SYNCROTEC;
                                                            case 65:
                                                                return ModuleType.LIGHT_SYNCROTEC_CT1;
                                                            case 66:
                                                                return ModuleType.LIGHT_SYNCROTEC_D1;
                                                            default:
                                                                return ModuleType.UNKNOWN;
                                                        }
                                                }
                                        }
                                }
                        }
                    }
                    // Reached only for 52.
                    return ModuleType.GATE_LIKE_SHADE;
                }
                // Reached only for 51, which gives the newer shade type.
                return ModuleType.NEW_PROXI_SHADE;
            }
            // Reached only for 12, which gives the older plug type.
            return ModuleType.OLD_PROXI_PLUG;
        }

        /**
         * Matches by exact class name string, so only the listed interfaces themselves match, not
         * their subtypes or implementations; anything else returns null.
         */
        public final ModuleType fromInterface(Class interfaceClass) {
            Intrinsics.checkNotNullParameter(interfaceClass, "interfaceClass");
            String name = interfaceClass.getName();
            if (Intrinsics.areEqual(name, ColorModule.class.getName())) {
                return ModuleType.PROXI_BULB_RGBW;
            }
            if (Intrinsics.areEqual(name, ChannelModule.class.getName())) {
                return ModuleType.PROXI_GATE;
            }
            // The full name is needed because app.device2.PowerModule is the imported PowerModule
            // in this file.
            if (Intrinsics.areEqual(name, app.module.PowerModule.class.getName())) {
                return ModuleType.PROXI_KETTLE;
            }
            if (Intrinsics.areEqual(name, DimmerModule.class.getName())) {
                return ModuleType.PROXI_LIGHT;
            }
            if (Intrinsics.areEqual(name, SpectrumModule.class.getName())) {
                return ModuleType.PROXI_PLUG;
            }
            if (Intrinsics.areEqual(name, OutputModule.class.getName())) {
                return ModuleType.PROXI_POWER;
            }
            if (Intrinsics.areEqual(name, SensorModule.class.getName())) {
                return ModuleType.PROXI_SHADE;
            }
            return null;
        }
    }
}
