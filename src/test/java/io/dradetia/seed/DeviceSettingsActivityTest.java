/*
 * Tests DeviceSettingsActivity as MainActivity's list opens it, and offers public static helpers
 * (pairedModule, hasText, find, next, openSettings, openMain) that other tests can call. A test
 * pairs a module or turns on demo mode, builds MainActivity, and openSettings finds a row by its
 * shown name, clicks the name's parent and builds the settings activity from the intent it
 * recorded. Edits go through type(), which sets a field and then calls onBackPressed. Results are
 * read back from ProxiPreferences, from the share screen and, after the main screen is paused and
 * resumed, from its list.
 */
package io.dradetia.seed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.navigation.BitmapUtils;
import app.navigation.ProxiPreferences;
import app.navigation.UserGroupTypesLauncher;
import app.user.UserSlot;
import io.dradetia.seed.menu.UserGroupTypesActivity;
import io.dradetia.seed.ui.main.MainActivity;
import stubs.ble.ModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device settings screen as a name tap on a main-list row opens it, for a stand-in module
 * paired as admin and for a demo module: names, descriptions and icons stored and listed, share.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {
    /**
     * Upper bound for each waitFor poll, both in these tests and for callers of openSettings.
     */
    public static final long WAIT_MS = 15000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleStandIn.install(app);
    }

    /** A stand-in module whose admin the app knows (as after its setup), the password "secret". */
    public static ModuleStandIn pairedModule(String address, int classId, int mode, String name) {
        // The module's user and the repository's connect call get the same slot and password, so
        // both sides hold matching admin credentials.
        ModuleStandIn module = ModuleStandIn.start(address, classId, mode, name);
        module.setUser(UserSlot.ADMIN.getId(), 3, "secret");
        ProxiApplication.getInstance().getRepository().connect(address, UserSlot.ADMIN, "secret");
        return module;
    }

    public static boolean hasText(View view, String text) {
        // contentEquals compares characters, so a styled or Spannable text still matches the plain
        // String; children are searched depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The view showing the text, or null. */
    public static TextView find(View view, String text) {
        // Same walk as hasText, returning the first match in pre-order: the view itself before its
        // children, and the children from left to right.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity the screen started next, created and resumed from the intent the app built. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails the test unless the next started activity is of the given type; the activity is
        // then built from that same intent, so the extras the app put in reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row's name on the main list and waits until the settings screen shows the module. */
    public static DeviceSettingsActivity openSettings(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.notification_recycler);
        assertTrue(ModuleStandIn.waitFor(() -> hasText(list, name), WAIT_MS));
        ((View) find(list, name).getParent()).performClick();
        DeviceSettingsActivity settings = next(main, DeviceSettingsActivity.class);
        TextView title = settings.findViewById(R.id.settings_title);
        // The settings title is filled only after the screen opens, so this waits for any
        // non-empty text.
        assertTrue(ModuleStandIn.waitFor(() -> title.getText().length() > 0, WAIT_MS));
        return settings;
    }

    public static MainActivity openMain(Application app) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    private static void type(DeviceSettingsActivity settings, int id, String text) {
        EditText field = settings.findViewById(id);
        // Focus is taken first, so the onBackPressed that follows has a focus to clear, and the
        // tests then expect the edit to be stored.
        field.requestFocus();
        field.setText(text);
        settings.onBackPressed(); // clears the focus
    }

    private Bitmap shown(Activity activity, int id) {
        // Expects the image view to hold a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void twoChannelModuleNamesIconsAndShare() {
        String address = "C4:7F:51:00:00:31";
        // Class id 18 is the module this test treats as two-channel: its settings show the extra
        // section and a secondary icon.
        pairedModule(address, 18, 2, "Kitchen power");
        // The controller is kept so the same main screen can be paused and resumed at the end,
        // making it show the edits.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        DeviceSettingsActivity settings = openSettings(mainController.get(), "Kitchen power");
        assertTrue(hasText(settings.findViewById(R.id.settings_title), "Kitchen power"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.extra).getVisibility());
        // The secondary icon starts out as the plug default image.
        assertTrue(shown(settings, R.id.image_secondary_icon).sameAs(BitmapUtils.loadAssetBitmap(app, "device/plug/default_on.png")));

        // The field ids do not match what they store: as the assertion below shows, the field with
        // id mac holds the second channel's description.
        type(settings, R.id.name, "Cooker");
        type(settings, R.id.address, "Kitchen wall");
        type(settings, R.id.port, "Oven");
        type(settings, R.id.mac, "Under the counter");
        assertEquals("Under the counter", ProxiPreferences.getSecondChannelDescriptionPrefix(app, address));

        settings.findViewById(R.id.layout_primary_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.icon_grid);
        assertEquals(12, grid.getAdapter().getCount()); // the plug icons: a power module's type
        // Clicking the view for adapter position 1 stores the icon "fan", closes the dialog and
        // redraws the primary icon.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("fan", ProxiPreferences.getIcon(app, address));
        assertTrue(!dialog.isShowing());
        assertTrue(shown(settings, R.id.image_primary_icon).sameAs(BitmapUtils.loadAssetBitmap(app, "device/plug/fan_on.png")));

        // For a module paired as admin, the share menu item is visible.
        assertTrue(shadowOf(settings).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        shadowOf(settings).clickMenuItem(R.id.menu_share);
        UserGroupTypesActivity share = next(settings, UserGroupTypesActivity.class);
        // The share screen opens in share.mode and already shows the new name "Cooker", so the
        // rename is stored before sharing.
        assertEquals("share.mode", share.getIntent().getStringExtra(UserGroupTypesLauncher.modeExtra));
        assertTrue(hasText(share.getWindow().getDecorView(), "Cooker"));

        mainController.pause().resume();
        RecyclerView list = mainController.get().findViewById(R.id.notification_recycler);
        // All four edited texts must reach the main list, polled for up to WAIT_MS after the
        // resume.
        assertTrue(ModuleStandIn.waitFor(() -> hasText(list, "Cooker") && hasText(list, "Oven")
                && hasText(list, "Kitchen wall") && hasText(list, "Under the counter"), WAIT_MS));
    }

    @Test
    public void demoModuleIsReadOnly() {
        // In demo mode the list shows a module named "Demo Bulb" with no ModuleStandIn module
        // started.
        ProxiPreferences.setDemoMode(app, true);
        DeviceSettingsActivity settings = openSettings(openMain(app), "Demo Bulb");
        assertTrue(hasText(settings.findViewById(R.id.settings_title), "Demo Bulb"));
        // The demo module's settings hide both the details and the export sections.
        assertEquals(View.GONE, settings.findViewById(R.id.details).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.detail_export).getVisibility());
        type(settings, R.id.name, "Demo lamp");
        // A rename is still stored, under the demo module's fixed address.
        assertEquals("Demo lamp", ProxiPreferences.getDeviceNamePrefix(app, "00:11:22:AA:BB:C3"));
    }
}
