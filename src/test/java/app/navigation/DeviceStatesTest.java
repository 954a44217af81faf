package app.navigation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.device.model.AttributeType;
import app.device2.AbstractBleDevice;
import app.payload.Uint16;
import app.settings.HighlightConfig;
import app.settings.ModuleBinding;
import app.settings.ModuleState;
import devices.ModuleType;

import static app.settings.ModuleState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The setting rows of each module type as the app builds its modules from their class ids: each
 * row's setting has a key on that module (an unmapped one would go out as key 0), and each read
 * value matches at most one option.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatesTest {

    private static void assertRows(int classId, ModuleState... expected) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        AbstractBleDevice module = ModuleType.Companion.fromClassId(Uint16.FACTORY.fromInt(classId))
                .createModule(adapter.getRemoteDevice("C4:7F:51:00:01:" + (10 + classId)));
        List<ModuleState> rows = new ArrayList<>();
        for (ModuleBinding binding : DeviceStates.getStates(module)) {
            rows.add(binding.getState());
            assertNotNull(binding.getModule() + " of class " + classId, module.getSettingValue(binding.getModule()));
            if (binding.getState().isActive()) assertNotNull(module.getSettingValue(AttributeType.ACTIVE_CHANNELS));
        }
        assertEquals(java.util.Arrays.asList(expected), rows);
    }

    @Test
    public void settingRowsPerModuleType() {
        assertRows(17, DEFAULT_STATE, LIGHT_SWITCH, LIGHT_SOURCE);
        assertRows(18, POWER_SWITCH_FIRST_CHANNEL, POWER_SWITCH_SECOND_CHANNEL, DEFAULT_STATE_FIRST_CHANNEL, DEFAULT_STATE_SECOND_CHANNEL);
        assertRows(20, GATE_TYPE);
        assertRows(23, DEFAULT_STATE); // white bulb
        assertRows(24, DEFAULT_STATE); // RGB bulb
        assertRows(28, DEFAULT_STATE, HIGHLIGHT); // plug
        assertRows(19); // shade
        assertRows(25); // kettle

        for (ModuleState state : ModuleState.values()) {
            Set<Byte> flags = new HashSet<>();
            for (HighlightConfig option : state.getConfigs()) assertTrue(state + " option", flags.add(option.getFlags()));
        }
    }
}
