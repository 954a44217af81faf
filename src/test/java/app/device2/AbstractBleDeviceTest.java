package app.device2;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.crypto.PassphraseCipher;
import app.user.UserSlot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The admin password check the reset and change-password screens rest on: it needs a pairing and
 * a password, and holds against the pairing's key also once a security read has stored the
 * module's broadcast key.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractBleDeviceTest {

    @Test
    public void adminPasswordIsCheckedAgainstThePairingKey() {
        Application app = RuntimeEnvironment.getApplication();
        String address = "C4:7F:51:00:00:81";
        DimmerDevice light = new DimmerDevice(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address));
        light.setContext(app);
        assertFalse(light.isValidAdminPassword("light-secret"));

        PairedDevice pairing = PassphraseCipher.INSTANCE.createCredentials(address, UserSlot.ADMIN.getId(), "light-secret");
        pairing.setBroadcastKey(new byte[16]);
        new DeviceKeyStore(app).saveDevice(pairing);
        assertTrue(light.isValidAdminPassword("light-secret"));
        assertFalse(light.isValidAdminPassword("light-guess"));
        assertFalse(light.isValidAdminPassword(""));
    }
}
