/*
 * Checks the access-mode screen opened from more settings against a ModuleStandIn. selected reads
 * whether a row's header is selected, and done reads whether the progress view is hidden, which is
 * how the test knows a request has ended. The test picks public, sets the public name by leaving
 * the field, then silences the module and picks private to see the choice reverted.
 */
package io.dradetia.seed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.user.UserSlot;
import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.ui.FactoryResetActivityTest.moreSettings;
import static io.dradetia.seed.ui.FactoryResetActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Access mode from more settings: the screen shows the module's mode, sends the one chosen,
 * reverts it with a banner when the module does not answer, and sends the public name when the
 * field is left.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccessibillityActivityTest {
    private static final long WAIT_MS = 20000;

    @Before
    public void setUp() {
        ModuleStandIn.install(RuntimeEnvironment.getApplication());
    }

    private static boolean selected(DeviceAccessibillityActivity screen, int rowId) {
        // A mode counts as chosen when its row's header_text view is selected.
        return screen.findViewById(rowId).findViewById(R.id.header_text).isSelected();
    }

    /** The screen's request has ended. */
    private static boolean done(DeviceAccessibillityActivity screen) {
        return screen.findViewById(R.id.accessibility_progress).getVisibility() != View.VISIBLE;
    }

    @Test
    public void modeIsShownSentAndRevertedOnFailureAndTheNameSentOnLeavingTheField() {
        ModuleStandIn module = ModuleStandIn.start("C4:7F:51:00:00:61", 17, 3, "Porch");
        module.setUser(UserSlot.ADMIN.getId(), 3, "porch-secret");
        DeviceMoreSettingsActivity more = moreSettings(module, "porch-secret");
        // The access row has the id logItem.
        more.findViewById(R.id.logItem).performClick();
        DeviceAccessibillityActivity access = Robolectric.buildActivity(DeviceAccessibillityActivity.class,
                next(more, DeviceAccessibillityActivity.class)).setup().get();
        // The module starts in private mode.
        assertTrue(ModuleStandIn.waitFor(() -> selected(access, R.id.accessibility_private), WAIT_MS));

        access.findViewById(R.id.accessibility_public).performClick();
        // The module records mode 2 once public is picked.
        assertTrue(ModuleStandIn.waitFor(() -> module.mode() == 2, WAIT_MS));
        assertTrue(ModuleStandIn.waitFor(() -> done(access), WAIT_MS));
        assertTrue(selected(access, R.id.accessibility_public) && !selected(access, R.id.accessibility_private));

        EditText name = access.findViewById(R.id.accessibility_public_name);
        // Focus must be taken first, so clearing it below counts as leaving the field.
        assertTrue(name.requestFocus());
        name.setText("Porch lamp");
        name.clearFocus();
        // The name reaches the module after focus leaves, with the screen's request ended.
        assertTrue(ModuleStandIn.waitFor(() -> module.name().equals("Porch lamp") && done(access), WAIT_MS));

        module.setSilent(true);
        access.findViewById(R.id.accessibility_private).performClick();
        // The selection moves at once, before the module answers.
        assertTrue(selected(access, R.id.accessibility_private));
        TextView title = access.findViewById(R.id.accessibility_alert).findViewById(R.id.alert_title);
        assertTrue(ModuleStandIn.waitFor(() -> title.getText().toString().equals(access.getString(R.string.access_change_failed_title)), WAIT_MS));
        // Once the change fails, the selection is back on public and the module keeps mode 2.
        assertTrue(selected(access, R.id.accessibility_public) && !selected(access, R.id.accessibility_private));
        assertEquals(2, module.mode());
    }
}
