/*
 * Drives the change-password flow from more settings through user groups to
 * ChangePasswordActivity, against a ModuleStandIn whose admin slot has a known password. Each
 * attempt types into the screen's fields, presses the button and reads the alert banner's title. A
 * request count taken before the failing attempts shows that neither reached the module, and the
 * last attempt must finish the screen and leave the user slot at the expected level.
 */
package io.dradetia.seed;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.device.payload.UserCommand;
import app.user.UserSlot;
import io.dradetia.seed.menu.UserGroupTypesActivity;
import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.ui.FactoryResetActivityTest.moreSettings;
import static io.dradetia.seed.ui.FactoryResetActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change password from more settings: the user group chosen in password mode gets the new
 * password once the admin password checks out; a wrong admin password or a short new one shows
 * its banner and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        ModuleStandIn.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void adminPasswordLetsTheUserSlotTakeANewPassword() {
        ModuleStandIn module = ModuleStandIn.start("C4:7F:51:00:00:51", 18, 3, "Kitchen power");
        module.setUser(UserSlot.ADMIN.getId(), 3, "kitchen-admin");
        DeviceMoreSettingsActivity more = moreSettings(module, "kitchen-admin");
        more.findViewById(R.id.changePasswordItem).performClick();
        // next captures the intent the more-settings screen started, so the group screen is built
        // from it.
        UserGroupTypesActivity groups = Robolectric.buildActivity(UserGroupTypesActivity.class, next(more, UserGroupTypesActivity.class)).setup().get();
        // Picks the user slot as the one whose password changes.
        groups.findViewById(R.id.user_item).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next(groups, ChangePasswordActivity.class)).setup().get();
        // Waits until the screen's private `device` field is set; pressing the button earlier
        // would run without a device.
        assertTrue(ModuleStandIn.waitFor(() -> ReflectionHelpers.getField(change, "device") != null, 20000));
        EditText admin = change.findViewById(R.id.adminPasswordEditText);
        EditText newPass = change.findViewById(R.id.newPassEditText);
        TextView title = change.findViewById(R.id.notification_alert_view).findViewById(R.id.alert_title);
        // Baseline for checking that the failing attempts send nothing.
        int requests = module.requests();

        admin.setText("kitchen-guess");
        newPass.setText("family-pass");
        change.findViewById(R.id.button).performClick();
        // Runs queued main-thread work so the banner text is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(change.getString(R.string.connect_device_incorrect_password_title), title.getText().toString());

        admin.setText("kitchen-admin");
        // A padded value; the screen must still refuse it as short.
        newPass.setText(" family ");
        change.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(change.getString(R.string.connect_device_short_password_title), title.getText().toString());
        // Neither the wrong admin password nor the short new one produced a request.
        assertEquals(requests, module.requests());

        newPass.setText("family-pass");
        change.findViewById(R.id.button).performClick();
        assertTrue(ModuleStandIn.waitFor(change::isFinishing, 20000));
        // The user slot now holds the level UserCommand.getRole2 gives.
        assertEquals(UserCommand.getRole2(), module.userLevel(UserSlot.USER.getId()));
    }
}
