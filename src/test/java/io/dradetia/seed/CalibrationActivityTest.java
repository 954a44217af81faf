/*
 * Walks a shade module through calibration using the real screens and ModuleStandIn. moreSettings
 * from FactoryResetActivityTest opens the more-settings screen with the admin password, the
 * calibration row's intent is captured with next, and each CalibrationActivity is built from that
 * same intent. expect ties the module's shade state to the selected step label and a hidden
 * progress bar, so every step is checked on both the module and the screen. Stopping a screen and
 * building a new one from the intent checks that a fresh instance shows the step the module is in.
 */
package io.dradetia.seed;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.CalibrationState;
import app.user.UserSlot;
import stubs.ble.ModuleStandIn;

import static io.dradetia.seed.ui.FactoryResetActivityTest.moreSettings;
import static io.dradetia.seed.ui.FactoryResetActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Shade calibration from more settings: device test, start, calibrate down, calibrate up and
 * finished with the module, a screen opened during a calibration travel resuming at its step with
 * its button, and the replay starting over.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    /**
     * Every wait in this test uses 20 s.
     */
    private static final long WAIT_MS = 20000;

    @Before
    public void setUp() {
        ModuleStandIn.install(RuntimeEnvironment.getApplication());
    }

    /** The module is in the state and the screen shows the step, its request ended. */
    private static void expect(CalibrationActivity screen, ModuleStandIn shade, CalibrationState state, int stepId) {
        // Compares the nested value of the CalibrationState with the shade state the module
        // reports.
        assertTrue(ModuleStandIn.waitFor(() -> shade.shadeState() == state.getValue().getValue()
                && screen.findViewById(stepId).isSelected()
                && screen.findViewById(R.id.toolbar_progressBar).getVisibility() != View.VISIBLE, WAIT_MS));
    }

    @Test
    public void shadeStepsThroughCalibrationAndReplays() {
        ModuleStandIn shade = ModuleStandIn.start("C4:7F:51:00:00:71", 19, 3, "Bedroom shade");
        shade.setUser(UserSlot.ADMIN.getId(), 3, "shade-secret");
        DeviceMoreSettingsActivity more = moreSettings(shade, "shade-secret");
        // The calibration row has the id upgradeItem and becomes visible only after the module
        // loads, hence the wait.
        View calibrationItem = more.findViewById(R.id.upgradeItem);
        assertTrue(ModuleStandIn.waitFor(() -> calibrationItem.getVisibility() == View.VISIBLE, WAIT_MS));
        calibrationItem.performClick();
        Intent intent = next(more, CalibrationActivity.class);
        // setup runs create, start and resume on the new screen.
        ActivityController<CalibrationActivity> first = Robolectric.buildActivity(CalibrationActivity.class, intent).setup();
        CalibrationActivity screen = first.get();
        View start = screen.findViewById(R.id.start_calibration_btn);

        expect(screen, shade, CalibrationState.PREPARE_CALIBRATION, R.id.first_tv);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        expect(screen, shade, CalibrationState.CALIBRATION_DOWN, R.id.second_tv);
        // A position above zero shows the travel down has begun before the screen is closed.
        assertTrue(ModuleStandIn.waitFor(() -> shade.position() > 0, WAIT_MS));

        // the screen opened again during the travel down resumes at that step
        first.pause().stop();
        // Lets three advert intervals pass before the next screen is opened.
        ModuleStandIn.waitFor(() -> false, 3 * ModuleStandIn.ADVERT_MS);
        ActivityController<CalibrationActivity> second = Robolectric.buildActivity(CalibrationActivity.class, intent).setup();
        screen = second.get();
        expect(screen, shade, CalibrationState.CALIBRATION_DOWN, R.id.second_tv);
        // At the resumed step the button is still shown, so the calibration can go on.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_calibration_btn).getVisibility());
        screen.findViewById(R.id.start_calibration_btn).performClick();
        expect(screen, shade, CalibrationState.CALIBRATION_UP, R.id.third_tv);

        // and during the travel up at that step, its button confirming it, not starting over
        second.pause().stop();
        ModuleStandIn.waitFor(() -> false, 3 * ModuleStandIn.ADVERT_MS);
        screen = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        expect(screen, shade, CalibrationState.CALIBRATION_UP, R.id.third_tv);
        Button confirm = screen.findViewById(R.id.start_calibration_btn);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // At this step the button carries the confirm label, so pressing it confirms the step.
        assertEquals(screen.getString(R.string.calibrate_step_2_op_button), confirm.getText().toString());
        confirm.performClick();
        // An effectively final copy, as the lambda below needs one.
        CalibrationActivity resumed = screen;
        // Shade state 0 together with the finish buttons marks the end of calibration.
        assertTrue(ModuleStandIn.waitFor(() -> shade.shadeState() == 0
                && resumed.findViewById(R.id.finish_buttons_container).getVisibility() == View.VISIBLE, WAIT_MS));

        // Replay puts the module back into the preparation state.
        screen.findViewById(R.id.replay_calibration_btn).performClick();
        expect(screen, shade, CalibrationState.PREPARE_CALIBRATION, R.id.first_tv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_calibration_btn).getVisibility());
    }
}
