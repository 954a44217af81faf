/*
 * Builds one demo module of each interface, sets its state, turns it into a view state with
 * DeviceItemFactory.createItem and checks each field after casting to the expected class. The gate
 * first has names, descriptions and icons registered from a share link. The bulb has nothing
 * stored and shows the fallbacks.
 */
package app.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import app.device.BoilerState;
import app.device.CalibrationState;
import app.sharedmodule.SharedModuleInfo;
import app.viewstate.BulbRgbViewState;
import app.viewstate.GateViewState;
import app.viewstate.KettleViewState;
import app.viewstate.LightViewState;
import app.viewstate.PlugViewState;
import app.viewstate.PowerViewState;
import app.viewstate.ShadeViewState;
import demo.DemoBulb;
import demo.DemoGate;
import demo.DemoKettle;
import demo.DemoLight;
import demo.DemoPlug;
import demo.DemoPower;
import demo.DemoShade;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 7: one module of each interface gets its view state, with the names and icons stored for it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceItemFactoryTest {
    /**
     * The application context is both where the share link registers its channels and where
     * createItem reads them back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachModuleInterfaceGetsItsViewState() {
        // a share link stores the gate's names, descriptions and icons of both channels
        DemoGate gate = new DemoGate();
        // The link path is the module's name followed by '|'-separated and '^'-separated fields;
        // the assertions below map Garage to the type name, Left to the name, gate2 to the first
        // icon, and Yard, Back and gate3 to the second channel's name, description and icon.
        SharedModuleInfo.Companion.fromUri(Uri.parse(
                "seed://share/" + gate.getName() + "|Garage|1|Left^gate2^Yard^Back^gate3")).registerChannels(context);
        // Channel numbers start at 1, so channel 1 fills the first slot of the power-on list.
        gate.setChannel(1, true);
        GateViewState gateState = (GateViewState) DeviceItemFactory.createItem(context, gate);
        // The icon name is the gate's own module name.
        assertEquals(gate.getName(), gateState.getIconName());
        assertEquals("Garage", gateState.getTypeName());
        assertEquals("Left", gateState.getName());
        assertEquals("gate2", gateState.getStatusText());
        assertEquals("Yard", gateState.getSecondChannelName());
        assertEquals("Back", gateState.getSecondChannelDescription());
        assertEquals("gate3", gateState.getSecondChannelImageName());
        assertArrayEquals(new boolean[]{true, false}, gateState.getChannelsPowerOnList());
        assertEquals(1, gateState.getActiveChannelsCount());

        // nothing stored: the label, an empty description and the default icon
        DemoBulb bulb = new DemoBulb();
        bulb.setPower(true);
        bulb.setColor(0.3, 1.0, 0.5);
        BulbRgbViewState bulbState = (BulbRgbViewState) DeviceItemFactory.createItem(context, bulb);
        assertEquals("Demo Bulb", bulbState.getTypeName());
        // With nothing stored, the name is empty, the type name falls back to the module's label
        // and the icon is "default".
        assertEquals("", bulbState.getName());
        assertEquals("default", bulbState.getStatusText());
        assertTrue(bulbState.isPowerOn());
        // The HSL colour set on the bulb must come back exactly, with zero tolerance.
        assertArrayEquals(new double[]{0.3, 1.0, 0.5}, bulbState.getOutputColorHsl(), 0);

        DemoPlug plug = new DemoPlug();
        plug.storeOn(true);
        assertTrue(((PlugViewState) DeviceItemFactory.createItem(context, plug)).isPowerOn());

        DemoKettle kettle = new DemoKettle();
        kettle.setTemperature(71.6);
        kettle.setSetpoint(80);
        kettle.setState(BoilerState.HEATING_TO_SETPOINT_KEEP);
        KettleViewState kettleState = (KettleViewState) DeviceItemFactory.createItem(context, kettle);
        // 71.6 becomes 71, so the temperature is truncated rather than rounded.
        assertEquals(71, kettleState.getTemperature());
        assertEquals(80, kettleState.getTargetTemp());
        assertTrue(kettleState.isPowerOn());
        // HEATING_TO_SETPOINT_KEEP sets both power-on and keeping-temperature.
        assertTrue(kettleState.isKeepingTemp());

        DemoShade shade = new DemoShade();
        shade.storePosition(30);
        shade.storeTargetPosition(70);
        shade.storeState(CalibrationState.MOVING_UP);
        ShadeViewState shadeState = (ShadeViewState) DeviceItemFactory.createItem(context, shade);
        assertEquals(ShadeViewState.MovingState.UP, shadeState.getMovingState());
        assertEquals(30, shadeState.getPosition());
        assertEquals(70, shadeState.getTargetPosition());
        // The shade counts as calibrated while its state is MOVING_UP.
        assertTrue(shadeState.isCalibrated());
        assertFalse(shadeState.isErrorOverload());

        DemoLight light = new DemoLight();
        light.setPower(true);
        light.storeBrightness(42.9);
        LightViewState lightState = (LightViewState) DeviceItemFactory.createItem(context, light);
        assertTrue(lightState.isPowerOn());
        // 42.9 becomes 42, again truncated.
        assertEquals(42, lightState.getLightness());

        DemoPower power = new DemoPower();
        power.setChannel(2, true);
        PowerViewState powerState = (PowerViewState) DeviceItemFactory.createItem(context, power);
        assertArrayEquals(new boolean[]{false, true}, powerState.getChannelsPowerOnList());
        assertEquals(2, powerState.getActiveChannelsCount());
        // The power module has no stored names, so its second channel name falls back to the
        // module's label.
        assertEquals("Demo Power", powerState.getSecondChannelName());
        assertFalse(powerState.isLocked());
    }
}
