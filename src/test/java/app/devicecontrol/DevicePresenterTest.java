package app.devicecontrol;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.crypto.DeviceKeyStore;
import app.device.BoilerState;
import io.dradetia.seed.R;
import io.dradetia.seed.StartActivity;
import io.dradetia.seed.ui.main.MainActivity;
import io.reactivex.plugins.RxJavaPlugins;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main list on the real Bluetooth path: each module type's row command goes through
 * DevicePresenter, its app.device2 class, BleConnectionManager and AuthSessionManager to a
 * stand-in module, whose state and next advert change, and the row shows the new state.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePresenterTest {
    /**
     * Upper bound for every wait; the assertTrue around a waitFor call fails when its condition
     * still does not hold after this long.
     */
    private static final long WAIT_MS = 15000;
    private Application app;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    private void openList(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        list = main.findViewById(R.id.notification_recycler);
        // setup creates, starts and resumes the activity, but rows arrive later, which is why the
        // row count is polled.
        assertTrue(ModuleStandIn.waitFor(() -> list.getChildCount() == rows, WAIT_MS));
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when any TextView inside it holds exactly the name, and the first
            // matching row is returned.
            if (hasText(list.getChildAt(i), name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters, so styled text matches a plain string with the same
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The colour in the middle of a row image: the art tells on and off apart. */
    private int pixel(String name, int imageId) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row(name).findViewById(imageId)).getDrawable()).getBitmap();
        // A single pixel from the centre of the image's bitmap stands for the picture; the tests
        // only require that it changes after a command.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Waits for the module, then for adverts newer than the command to be listed. */
    private static void settle(java.util.function.BooleanSupplier moduleState) {
        assertTrue(ModuleStandIn.waitFor(moduleState, WAIT_MS));
        // The condition never holds, so this call is a plain pause of three advert periods, and
        // its result is ignored.
        ModuleStandIn.waitFor(() -> false, 3 * ModuleStandIn.ADVERT_MS);
    }

    private static void pick(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calling the listener's start and stop around setProgress mimics a drag, for row code
        // that acts only when tracking stops.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void lightBulbAndPlugFollowTheirRows() {
        ModuleStandIn light = ModuleStandIn.start("C4:7F:51:00:00:11", 17, 2, "Hall light");
        ModuleStandIn bulb = ModuleStandIn.start("C4:7F:51:00:00:18", 24, 2, "Desk bulb");
        ModuleStandIn plug = ModuleStandIn.start("C4:7F:51:00:00:1C", 28, 2, "Fan plug");
        openList(3);

        int lightOff = pixel("Hall light", R.id.light_image);
        row("Hall light").findViewById(R.id.light_image).performClick();
        settle(() -> light.isOn(1));
        assertNotEquals(lightOff, pixel("Hall light", R.id.light_image));
        pick(row("Hall light").findViewById(R.id.light_lightness_picker).findViewById(R.id.percentages_seekbar), 30);
        settle(() -> light.brightness() == 30);
        // The seek bar value 30 reaches the module as brightness 30, and the row shows it as text.
        assertTrue(hasText(row("Hall light"), "30"));

        int bulbOff = pixel("Desk bulb", R.id.bulb_image);
        row("Desk bulb").findViewById(R.id.bulb_image).performClick();
        settle(() -> bulb.isOn(1));
        assertNotEquals(bulbOff, pixel("Desk bulb", R.id.bulb_image));
        pick(row("Desk bulb").findViewById(R.id.bulb_picker), 0);
        settle(() -> bulb.color()[0] == 0.0);
        // Moving the bulb picker to 0 sets the first colour component to 0, while the third
        // component stays at 0.5.
        assertEquals(0.5, bulb.color()[2], 1e-4);

        int plugOff = pixel("Fan plug", R.id.plug_image);
        row("Fan plug").findViewById(R.id.plug_image).performClick();
        settle(() -> plug.isOn(1));
        assertNotEquals(plugOff, pixel("Fan plug", R.id.plug_image));
    }

    @Test
    public void powerAndGateChannelsFollowTheirRows() {
        ModuleStandIn power = ModuleStandIn.start("C4:7F:51:00:00:12", 18, 2, "Kitchen power");
        ModuleStandIn gate = ModuleStandIn.start("C4:7F:51:00:00:14", 20, 2, "Yard gate");
        openList(2);

        int secondOff = pixel("Kitchen power", R.id.iv_power_second);
        row("Kitchen power").findViewById(R.id.iv_power_second).performClick();
        settle(() -> power.isOn(2));
        // Only the clicked second channel changes; channel 1 stays off.
        assertTrue(!power.isOn(1));
        assertNotEquals(secondOff, pixel("Kitchen power", R.id.iv_power_second));

        int gateOff = pixel("Yard gate", R.id.iv_power);
        row("Yard gate").findViewById(R.id.iv_power).performClick();
        settle(() -> gate.isOn(1));
        assertNotEquals(gateOff, pixel("Yard gate", R.id.iv_power));
    }

    @Test
    public void kettleAndShadeFollowTheirRows() {
        ModuleStandIn kettle = ModuleStandIn.start("C4:7F:51:00:00:19", 25, 2, "Kettle");
        ModuleStandIn shade = ModuleStandIn.start("C4:7F:51:00:00:13", 19, 2, "Bedroom shade");
        openList(2);

        // setpoint and state in one operation: two requests, the first keeping the shell open
        View button = row("Kettle").findViewById(R.id.kettle_temp_button_3);
        assertTrue(button.isEnabled());
        button.performClick();
        settle(() -> kettle.kettleState() == BoilerState.HEATING_TO_SETPOINT.getCode());
        assertEquals(80.0, kettle.setpoint(), 0.0);
        assertTrue(ModuleStandIn.waitFor(() -> hasText(row("Kettle"), String.valueOf((int) kettle.water())) && kettle.water() > 30, WAIT_MS));

        row("Bedroom shade").findViewById(R.id.shade_button_down).performClick();
        // The down button sets the shade's target to 100, and settle waits until its position has
        // reached at least 20.
        settle(() -> shade.target() == 100 && shade.position() >= 20);
        assertTrue(ModuleStandIn.waitFor(() -> hasText(row("Bedroom shade"), String.valueOf(shade.position())) && shade.position() > 20, WAIT_MS));
    }

    @Test
    public void aModuleWithNoRowLeavesTheOthersListed() {
        // an error no subscriber takes, which closes the app on a phone
        List<Throwable> unhandled = new ArrayList<>();
        // Errors that no subscriber takes are collected here instead of being thrown, so the test
        // can assert that there were none.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        ModuleStandIn.start("C4:7F:51:00:00:17", 23, 2, "Porch bulb");
        ModuleStandIn.start("C4:7F:51:00:00:1C", 28, 2, "Fan plug");
        // Two modules are started but only one row is expected, because the Porch bulb gets no
        // row.
        openList(1);

        // later adverts of both reach the list's update feed
        ModuleStandIn.waitFor(() -> false, 3 * ModuleStandIn.ADVERT_MS);
        // The global handler is reset before the asserts, so a failing assert cannot leave it
        // installed for later tests.
        RxJavaPlugins.reset();
        assertEquals(1, list.getChildCount());
        row("Fan plug");
        assertEquals(Collections.emptyList(), unhandled);
    }

    /** Opens a module's share link for user 2 as the phone does, and answers its dialog with a password. */
    private void openShareLink(ModuleStandIn module, String name, String password) {
        // The link carries only the address, the name and slot 2, encoded once with Uri.encode,
        // and is opened as a browsable VIEW intent.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("seed://share/" + Uri.encode(module.address() + "|" + name + "|2")))
                .addCategory(Intent.CATEGORY_BROWSABLE).setClass(app, StartActivity.class)).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.share_name)).setText(password);
        // The password goes into the dialog's share_name field, and the positive button submits
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRefusedShareLinkPasswordWarnsAndTheRightOneThenListsTheModule() {
        ModuleStandIn power = ModuleStandIn.start("C4:7F:51:00:00:22", 18, 3, "Attic fan");
        power.setUser(2, 2, "right-heron-8");
        openShareLink(power, "Attic fan", "wrong-heron-9");
        // Zero rows are expected, because the refused module must stay out of the list.
        openList(0);

        // refused: the warning shows, the pairing is dropped and the module stays unlisted
        View banner = list.getRootView().findViewById(R.id.notification_alert);
        assertTrue(ModuleStandIn.waitFor(() -> banner.getVisibility() == View.VISIBLE
                && hasText(banner, app.getString(R.string.module_access_refused_message)), WAIT_MS));
        assertTrue(hasText(banner, "Attic fan"));
        // A refused password leaves no stored pairing for the address.
        assertNull(new DeviceKeyStore(app).loadDevice(power.address()));
        assertEquals(0, list.getChildCount());

        openShareLink(power, "Attic fan", "right-heron-8");
        // The right password on the same link then brings the module's row into the list.
        assertTrue(ModuleStandIn.waitFor(() -> list.getChildCount() == 1, WAIT_MS));
        row("Attic fan");
    }
}
