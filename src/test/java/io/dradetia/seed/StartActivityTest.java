/*
 * Builds StartActivity through launch() from a launcher intent or from a share link, then follows
 * the screens it starts by building each next activity from the intent it recorded. Two @Before
 * steps run for every test: FreshProcess.nightMode resets AppCompat's statics (it runs again after
 * each test), and any bind to BluetoothLeService is answered with the binder of a service that
 * Robolectric sets up. Whether the app goes to regulations, the wizard or the main list depends on
 * the stored regulations, wizard and first-start flags, so tests set these before they launch.
 * texts() reads what a screen shows by collecting its visible, non-empty TextViews in tree order,
 * and pageThrough walks the wizard pages by tapping their dots.
 */
package io.dradetia.seed;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crypto.DeviceKeyStore;
import app.crypto.PairedDevice;
import app.crypto.PassphraseCipher;
import app.navigation.ProxiPreferences;
import app.navigation.RegulationsHelper;
import app.navigation.WizardLauncher;
import io.dradetia.seed.ui.main.MainActivity;
import io.dradetia.seed.wizard.WizardMainActivity;
import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen as the phone starts it: first start through regulations and the wizard, the
 * "How it works" wizard, the theme, and share links.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * JUnit creates a new instance for each test, so this initialiser fetches the application of
     * the current test run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshNightMode() throws Exception {
        FreshProcess.nightMode();
    }

    @Before
    public void bindBluetoothService() {
        // Any bindService from the app to BluetoothLeService then receives the binder returned by
        // onBind(null) of a service instance that Robolectric set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }

    @Test
    public void firstStartGoesThroughRegulationsAndTheWizardAndTheNextStartStraightToTheList() {
        StartActivity start = launch(null).get();
        // With nothing stored, the screen shows exactly these three texts in tree order, and the
        // theme type reads MODE_NIGHT_NO.
        assertEquals(Arrays.asList("Seed", "Start", "How it works"), texts(start.getWindow().getDecorView()));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, ProxiPreferences.getThemeType(app));

        // The first option, with regulations not yet accepted, leads to RegulationsActivity.
        start.findViewById(R.id.first_option_container).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(RegulationsActivity.class.getName(), next.getComponent().getClassName());
        RegulationsActivity regulations = Robolectric.buildActivity(RegulationsActivity.class, next).setup().get();
        // The page is the app's own asset: nothing reaches outside the machine.
        assertEquals("file:///android_asset/regulations.html",
                shadowOf((WebView) regulations.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Accepting stores the flag and starts the wizard, which is built from the regulations
        // screen's next started intent.
        regulations.findViewById(R.id.link_accept).performClick();
        assertTrue(RegulationsHelper.isRegulationsAccepted(app));

        WizardMainActivity wizard = Robolectric.buildActivity(WizardMainActivity.class,
                shadowOf(regulations).getNextStartedActivity()).setup().get();
        // On this path the wizard has five pages, in this order.
        assertEquals(Arrays.asList("Modes", "Devices", "Device states", "Groups", "Updates"), pageThrough(wizard));
        // Here the nav button opens the main list and leaves both the wizard flag and the
        // first-start flag set.
        wizard.findViewById(R.id.nav_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ProxiPreferences.isWizardFlag(app));
        assertTrue(ProxiPreferences.isFirstStart(app));

        // A second start from the launcher, with those flags stored, goes straight to MainActivity
        // with exactly NEW_TASK and CLEAR_TASK as its flags.
        Intent again = shadowOf(launch(null).get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags());
    }

    @Test
    public void secondOptionShowsTheWizardAndReturnsToTheStartScreen() {
        StartActivity start = launch(null).get();
        // The second option opens the same wizard, but its nav button only finishes it: nothing is
        // started, and neither the wizard flag nor the regulations flag is stored.
        start.findViewById(R.id.second_option_container).performClick();
        WizardMainActivity wizard = Robolectric.buildActivity(WizardMainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("Modes", pageThrough(wizard).get(0));
        wizard.findViewById(R.id.nav_button).performClick();
        assertTrue(wizard.isFinishing());
        assertNull(shadowOf(wizard).getNextStartedActivity());
        assertFalse(ProxiPreferences.isWizardFlag(app));
        assertFalse(RegulationsHelper.isRegulationsAccepted(app));
    }

    @Test
    public void theFirstOptionIsGatedByRegulationsAndChoosesWizardOrList() {
        // With regulations already accepted, the first option skips the regulations screen.
        RegulationsHelper.acceptRegulations(app);
        StartActivity start = launch(null).get();
        start.findViewById(R.id.first_option_container).performClick();
        Intent wizard = shadowOf(start).getNextStartedActivity();
        assertEquals(WizardMainActivity.class.getName(), wizard.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so the assertion also fails if the extra
        // is missing.
        assertFalse(wizard.getBooleanExtra(WizardLauncher.resumeExtra, true));
        // The first-start flag is already set here, before the wizard has run.
        assertTrue(ProxiPreferences.isFirstStart(app));

        ProxiPreferences.setWizardFlag(app, true);
        // The main looper is idled after the flag change and before the next click; with the
        // wizard flag set, the same option now opens the main list.
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.first_option_container).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void theStoredThemeTypeIsApplied() {
        ProxiPreferences.setThemeType(app, AppCompatDelegate.MODE_NIGHT_YES);
        // The theme is stored before the launch; StartActivity then sets it as AppCompat's default
        // night mode, and the night bit appears in the resources' uiMode.
        StartActivity start = launch(null).get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue((start.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_YES) != 0);
    }

    @Test
    public void aShareLinkConnectsTheModuleAndStoresBothChannelsAndASecondLinkIsHandledToo() {
        // The path, percent-decoded, reads "00:11:22:33:44:55|Kitchen|2|By the
        // door^kettle^Hood^Over the stove^hood": '|' separates the address, name, user id 2 and
        // the rest, and '^' splits the rest into description, icon, then the second channel's
        // name, description and icon, in the order the assertions below check them.
        ActivityController<StartActivity> controller = launch(Uri.parse(
                "seed://share/00%3A11%3A22%3A33%3A44%3A55%7CKitchen%7C2%7CBy%20the%20door%5Ekettle%5EHood%5EOver%20the%20stove%5Ehood"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog title is "Add " followed by the link's name.
        assertEquals("Add Kitchen", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.share_name)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted after the positive click before the stores are read.
        shadowOf(Looper.getMainLooper()).idle();

        String address = "00:11:22:33:44:55";
        PairedDevice stored = new DeviceKeyStore(app).loadDevice(address);
        assertNotNull(stored);
        assertEquals(2, stored.getUserId());
        assertArrayEquals(PassphraseCipher.INSTANCE.createCredentials(address, (byte) 2, "secret").getDeviceKey(),
                stored.getDeviceKey());
        assertEquals(Arrays.asList("Kitchen", "By the door", "kettle", "Hood", "Over the stove", "hood"), Arrays.asList(
                ProxiPreferences.getDeviceNamePrefix(app, address), ProxiPreferences.getDescriptionPrefix(app, address),
                ProxiPreferences.getIcon(app, address), ProxiPreferences.getSecondChannelDeviceNamePrefix(app, address),
                ProxiPreferences.getSecondChannelDescriptionPrefix(app, address), ProxiPreferences.getSecondChannelIcon(app, address)));
        // After the link is handled, the start screen is still shown.
        assertTrue(texts(controller.get().getWindow().getDecorView()).contains("Start"));

        // newIntent hands a second link to the same running activity; this one carries only an
        // address, a name and user id 1, with no channel fields.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("seed://share/AA%3ABB%7CHall%7C1")));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Add Hall", shadowOf(second).getTitle().toString());
        // The negative button stores neither a key nor a name for AA:BB, and the start screen
        // stays.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new DeviceKeyStore(app).loadDevice("AA:BB"));
        assertNull(ProxiPreferences.getDeviceNamePrefix(app, "AA:BB"));
        assertTrue(texts(controller.get().getWindow().getDecorView()).contains("Start"));
    }

    @Test
    public void anUnreadableShareLinkShowsTheStartScreen() {
        // A link with the address "00:11", the name Kitchen and 7 in the user id field shows no
        // dialog, only the normal start screen.
        StartActivity start = launch(Uri.parse("seed://share/00%3A11%7CKitchen%7C7")).get();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(Arrays.asList("Seed", "Start", "How it works"), texts(start.getWindow().getDecorView()));
    }

    /** Starts the launcher activity as the phone does: from the launcher, or from a share link. */
    private ActivityController<StartActivity> launch(Uri link) {
        // The launcher starts the app with MAIN and LAUNCHER, while a share link arrives as VIEW
        // with BROWSABLE; setClass then points either intent directly at StartActivity.
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class,
                intent.setClass(app, StartActivity.class)).setup();
        // Idling lets work posted during creation, such as navigation or the share dialog, run
        // before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps each page's dot in turn and reads the title of the page then shown. */
    private static List<String> pageThrough(WizardMainActivity wizard) {
        ViewPager pager = wizard.findViewById(R.id.wizard_pager);
        TabLayout dots = wizard.findViewById(R.id.page_indicator_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dots.getTabCount(); i++) {
            ((ViewGroup) dots.getChildAt(0)).getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            View page = wizard.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.wizard_pager + ":" + i).getView();
            // A page's title is taken as the first visible text on that page.
            titles.add(texts(page).get(0));
        }
        return titles;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so the method returns before
        // visiting children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first: a parent's own text comes before its children's, and the children go
            // from left to right.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
