/*
 * Tests MainActivity's device list in demo mode. The setup binds BluetoothLeService, grants
 * Bluetooth permissions, allows exact alarms and starts from StartActivity with a launcher intent.
 * It then opens MainActivity from the recorded intent and switches demo mode on from the drawer,
 * waiting for seven rows. Each test drives a row's views with clicks or synthetic drags and then
 * polls with waitFor until the demo module from the remote store and the re-bound row agree. The
 * helpers row, texts, shows and settled read the row by its visible texts, image bitmap and alpha.
 */
package io.dradetia.seed.ui.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.BoilerState;
import app.device.CalibrationState;
import app.module.DeviceModule;
import app.module.DimmerModule;
import app.module.SpectrumModule;
import app.navigation.BitmapUtils;
import app.navigation.DeviceItemFactory;
import app.navigation.ProxiPreferences;
import demo.DemoBulb;
import demo.DemoGate;
import demo.DemoKettle;
import demo.DemoLight;
import demo.DemoPlug;
import demo.DemoPower;
import demo.DemoShade;
import devices.ModuleListScanner;
import io.dradetia.seed.FreshProcess;
import io.dradetia.seed.ProxiApplication;
import io.dradetia.seed.R;
import io.dradetia.seed.StartActivity;
import io.dradetia.seed.menu.AboutAppMenuActivity;
import io.dradetia.seed.menu.InstructionMenuActivity;
import io.dradetia.seed.menu.SettingsMenuActivity;
import io.dradetia.seed.wizard.WizardMainActivity;
import io.dradetia.seed.ui.view.KettleTemperatureButton;
import io.dradetia.seed.ui.viewholder.ControlViewHolder;
import io.reactivex.Completable;
import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main list in demo mode, from the app's start: each row's controls go through the presenter
 * to the demo module and back to the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MainActivityTest {
    /**
     * main and list are set by startInDemoMode before each test and reused by every helper.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    @After
    public void freshNightMode() throws Exception {
        FreshProcess.nightMode();
    }

    /**
     * Runs after freshNightMode. Robolectric does not start MainActivity itself, so it is built
     * from the intent StartActivity recorded.
     */
    @Before
    public void startInDemoMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on the phone: the Bluetooth service binds, permissions and exact alarms are allowed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Past the first start, the launcher screen opens the list itself.
        ProxiPreferences.setFirstStart(app, true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class)).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        list = main.findViewById(R.id.notification_recycler);
        drawerItem("Demo mode").performClick();
        // Demo mode lists seven modules, so the tests start only once every row is bound.
        waitFor(() -> list.getChildCount() == 7);
    }

    @Test
    public void demoModeListsTheSevenModulesAndPullToRefreshReloadsThem() throws Exception {
        // Each row's name is its first visible text starting with "Demo". All texts per row are
        // printed to the test output to help diagnose a failing order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            System.out.println("row " + i + ": " + texts);
            names.add(texts.stream().filter(text -> text.startsWith("Demo")).findFirst().get());
        }
        assertEquals(Arrays.asList("Demo Bulb", "Demo Gate", "Demo Kettle", "Demo Light", "Demo Plug",
                "Demo Power", "Demo Shade"), names);
        assertTrue(ProxiPreferences.isDemoMode(main));

        // A pull that starts on the first row: the list is emptied, the spinner runs, the rows return.
        int[] removed = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // The vertical drag starts at y 10 and ends at y 500 at a fixed x of 50, enough to trigger
        // the refresh.
        drag(swipe, 10, 500);
        assertTrue(swipe.isRefreshing());
        // The spinner calls the refresh listener when its animation ends in a drawn frame, which
        // Robolectric does not draw: end it as the frame would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        // All seven rows must first be removed and then come back, and the spinner must stop.
        waitFor(() -> removed[0] == 7 && list.getAdapter().getItemCount() == 7 && !swipe.isRefreshing());
    }

    @Test
    public void plugImageSwitchesThePlug() throws Exception {
        View row = row("Demo Plug");
        row.findViewById(R.id.plug_image).performClick();
        DemoPlug plug = module("Demo Plug");
        // The plug counts as on only when the model says so and the row shows the on image at full
        // alpha.
        waitFor(() -> plug.isOn() && shows(row("Demo Plug"), R.id.plug_image, "device/plug/default_on.png"));
    }

    @Test
    public void lightImageAndSeekbarSwitchAndDimTheLight() throws Exception {
        row("Demo Light").findViewById(R.id.light_image).performClick();
        DemoLight light = module("Demo Light");
        waitFor(() -> light.isOn() && shows(row("Demo Light"), R.id.light_image, "device/dimmer/default_on.png"));

        View seekbar = row("Demo Light").findViewById(R.id.percentages_seekbar);
        // The drag runs from 20% to 75% of the seekbar's width. The check wants brightness above
        // 60 and the row showing its whole-number value.
        drag(seekbar, 0.2f, 0.75f);
        waitFor(() -> light.getBrightness() > 60 && texts(row("Demo Light"))
                .contains(String.valueOf((int) light.getBrightness())));
    }

    @Test
    public void powerImagesSwitchBothChannels() throws Exception {
        DemoPower power = module("Demo Power");
        row("Demo Power").findViewById(R.id.iv_power).performClick();
        // Each image switches its own channel, so turning off channel 1 leaves channel 2 on.
        waitFor(() -> power.isChannelOn(1) && shows(row("Demo Power"), R.id.iv_power, "device/plug/default_on.png"));
        row("Demo Power").findViewById(R.id.iv_power_second).performClick();
        waitFor(() -> power.isChannelOn(2) && shows(row("Demo Power"), R.id.iv_power_second, "device/plug/default_on.png"));
        row("Demo Power").findViewById(R.id.iv_power).performClick();
        waitFor(() -> !power.isChannelOn(1) && power.isChannelOn(2)
                && shows(row("Demo Power"), R.id.iv_power, "device/plug/default_common.png"));
    }

    @Test
    public void gateImageSwitchesTheGate() throws Exception {
        DemoGate gate = module("Demo Gate");
        row("Demo Gate").findViewById(R.id.iv_power).performClick();
        waitFor(() -> gate.isChannelOn(1) && shows(row("Demo Gate"), R.id.iv_power, "device/gate/default_on.png"));
    }

    @Test
    public void kettleBoilsKeepsWarmAndHeatsToAPickedTemperature() throws Exception {
        DemoKettle kettle = module("Demo Kettle");
        row("Demo Kettle").findViewById(R.id.kettle_image).performClick();
        // A single click heats to boil with a target of 100.
        waitFor(() -> kettle.getBoilerState() == BoilerState.HEATING_TO_BOIL && kettle.getTargetTemperature() == 100);
        waitFor(() -> texts(row("Demo Kettle")).contains("22") && settled("Demo Kettle", R.id.kettle_image));

        // A long click switches to boil and keep warm, and the row shows the keep-warm view.
        row("Demo Kettle").findViewById(R.id.kettle_image).performLongClick();
        waitFor(() -> kettle.getBoilerState() == BoilerState.HEATING_TO_BOIL_KEEP
                && row("Demo Kettle").findViewById(R.id.kettle_keep_warm).getVisibility() == View.VISIBLE
                && settled("Demo Kettle", R.id.kettle_image));

        KettleTemperatureButton seventy = row("Demo Kettle").findViewById(R.id.kettle_temp_button_2);
        assertEquals("70", seventy.getText().toString());
        seventy.performClick();
        waitFor(() -> kettle.getBoilerState() == BoilerState.HEATING_TO_SETPOINT && kettle.getTargetTemperature() == 70
                && ((KettleTemperatureButton) row("Demo Kettle").findViewById(R.id.kettle_temp_button_2))
                .getState() == KettleTemperatureButton.ButtonState.ACTIVE && settled("Demo Kettle", R.id.kettle_image));
        // Picking the target again, without keeping warm, switches the kettle off.
        row("Demo Kettle").findViewById(R.id.kettle_temp_button_2).performClick();
        waitFor(() -> kettle.getBoilerState() == BoilerState.STB
                && shows(row("Demo Kettle"), R.id.kettle_image, "device/kettle/default_common.png"));
    }

    @Test
    public void bulbColourAndLightnessPickersSetTheBulb() throws Exception {
        DemoBulb bulb = module("Demo Bulb");
        row("Demo Bulb").findViewById(R.id.bulb_image).performClick();
        waitFor(() -> bulb.isOn() && shows(row("Demo Bulb"), R.id.bulb_image, "device/rgb/default_on.png"));

        double[] before = bulb.getValues();
        drag(row("Demo Bulb").findViewById(R.id.bulb_picker), 0.1f, 0.3f);
        // Index 0 of the bulb's values must change while index 2, which the lightness picker
        // controls, stays as it was.
        waitFor(() -> bulb.getValues()[0] != before[0] && bulb.getValues()[2] == before[2] && settled("Demo Bulb", R.id.bulb_image));

        // Clicking the right container reveals the lightness picker checked just below.
        row("Demo Bulb").findViewById(R.id.bulb_right_container).performClick();
        View lightness = row("Demo Bulb").findViewById(R.id.bulb_lightness_picker);
        assertEquals(View.VISIBLE, lightness.getVisibility());
        // Dragging from 90% down to 30% lowers index 2. The row shows it rounded to a percentage,
        // for example 0.3 is shown as "30".
        drag(lightness.findViewById(R.id.percentages_seekbar), 0.9f, 0.3f);
        waitFor(() -> bulb.getValues()[2] < 0.4 && texts(row("Demo Bulb"))
                .contains(String.valueOf((int) Math.round(bulb.getValues()[2] * 100))));
    }

    @Test
    public void shadeButtonsMoveAndStopItAndThePickerSendsAPosition() throws Exception {
        DemoShade shade = module("Demo Shade");
        row("Demo Shade").findViewById(R.id.shade_button_down).performClick();
        // The row's fifth visible text is parsed as a number and must reach at least 5 while the
        // shade moves down.
        waitFor(() -> shade.getCalibrationState() == CalibrationState.MOVING_DOWN && texts(row("Demo Shade")).contains("100 %")
                && Integer.parseInt(texts(row("Demo Shade")).get(4)) >= 5 && settled("Demo Shade", R.id.iv_settings));
        // An up press while moving down stops the shade in STAND_BY rather than reversing it; the
        // next up press then moves it up.
        row("Demo Shade").findViewById(R.id.shade_button_up).performClick();
        waitFor(() -> shade.getCalibrationState() == CalibrationState.STAND_BY && texts(row("Demo Shade")).contains("0 %")
                && settled("Demo Shade", R.id.iv_settings));
        double stopped = shade.getPosition();
        row("Demo Shade").findViewById(R.id.shade_button_up).performClick();
        waitFor(() -> shade.getCalibrationState() == CalibrationState.MOVING_UP && shade.getPosition() < stopped);

        // The test waits for the upward move to end at position 0 before testing the picker, which
        // needs the row settled.
        waitFor(() -> shade.getPosition() == 0 && shade.getCalibrationState() == CalibrationState.STAND_BY
                && texts(row("Demo Shade")).get(4).equals("0") && settled("Demo Shade", R.id.iv_settings));
        drag(row("Demo Shade").findViewById(R.id.percentages_seekbar), 0.1f, 0.5f);
        waitFor(() -> shade.getTargetPosition() > 30 && shade.getCalibrationState() == CalibrationState.MOVING_DOWN);
    }

    @Test
    public void aRefusedCommandRestoresTheRow() throws Exception {
        // A plug that refuses every command, listed under the demo plug's address.
        DemoPlug demo = module("Demo Plug");
        List<String> asked = new ArrayList<>();
        // The proxy records every called method name. setPower fails with an error Completable,
        // and every other call is forwarded to the demo plug, so the row still finds the label
        // "Demo Plug".
        SpectrumModule refusing = (SpectrumModule) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SpectrumModule.class}, (proxy, method, args) -> {
                    asked.add(method.getName());
                    return method.getName().equals("setPower") ? Completable.error(new Throwable("refused"))
                            : method.invoke(demo, args);
                });
        // Runs what is due now, so no list update falls due between the click and the check.
        shadowOf(Looper.getMainLooper()).idle();
        View row = row("Demo Plug");
        ControlViewHolder holder = (ControlViewHolder) list.getChildViewHolder(row);
        // Swapping the holder's item makes this bound row send its commands to the refusing module
        // instead of the demo plug.
        holder.setItem(DeviceItemFactory.createItem(main, refusing));
        row.findViewById(R.id.plug_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the image returns to full alpha with the off image, and the demo plug
        // never switched on.
        assertEquals(1f, row("Demo Plug").findViewById(R.id.plug_image).getAlpha(), 0f);
        assertTrue(shows(row("Demo Plug"), R.id.plug_image, "device/plug/default_common.png"));
        assertTrue(asked.contains("setPower"));
        assertFalse(demo.isOn());
    }

    @Test
    public void drawerItemsOpenAboutInstructionsSettingsAndTheWizard() {
        // The About screen's visible texts must be exactly these three, in view order.
        assertEquals(Arrays.asList("About", "Seed", "Version 1.0"), texts(opened("About", AboutAppMenuActivity.class)));
        assertTrue(texts(opened("Instructions", InstructionMenuActivity.class)).contains("Instructions"));
        assertTrue(texts(opened("Settings", SettingsMenuActivity.class)).containsAll(Arrays.asList("Settings", "Vibration")));

        Activity wizard = opened("Guide", WizardMainActivity.class);
        // From the menu: the extended pages, and the button leads back to the list.
        assertTrue(texts(wizard).contains("Welcome"));
        wizard.findViewById(R.id.nav_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDemoModeFromTheMenuEmptiesTheList() throws Exception {
        // find skips hidden views, so it only finds the menu item while it is visible in the
        // toolbar.
        TextView leave = (TextView) find(main.findViewById(R.id.search_toolbar), "Leave demo mode");
        leave.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0 && main.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE);
        assertFalse(ProxiPreferences.isDemoMode(main));
        // After leaving demo mode, the menu item is no longer visible anywhere in the toolbar.
        assertNull(find(main.findViewById(R.id.search_toolbar), "Leave demo mode"));
    }

    @Test
    public void aDemoManagerItsOwnerDropsWhilePollingIsFreed() throws Exception {
        // waitFor runs garbage collection on each poll. The weak reference clears only if the live
        // subscription does not keep the manager reachable.
        WeakReference<ModuleListScanner> dropped = pollingDemoManager();
        waitFor(() -> {
            System.gc();
            return dropped.get() == null;
        });
    }

    private WeakReference<ModuleListScanner> pollingDemoManager() {
        // The manager is created in this separate method so no local variable in the test method
        // holds it, and the subscription handle is discarded.
        ModuleListScanner manager = new ModuleListScanner(main, Arrays.asList(DimmerModule.class));
        manager.observeDeviceList().subscribe(modules -> { });
        return new WeakReference<>(manager);
    }

    /** Clicks a drawer item and starts the screen it opens, as the system would. */
    private Activity opened(String label, Class<? extends Activity> screen) {
        // Work already posted runs first, so the started intent read after the click comes from
        // this drawer item.
        shadowOf(Looper.getMainLooper()).idle();
        drawerItem(label).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private View drawerItem(String label) {
        // The drawer's own items, after the NavigationView's (empty) menu list.
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_vertical_nav)).getChildAt(1);
        for (int i = 0; i < items.getChildCount(); i++) {
            // An item matches when any visible text inside it equals the label. A label with no
            // match fails naming it.
            if (texts(items.getChildAt(i)).contains(label)) return items.getChildAt(i);
        }
        throw new AssertionError(label);
    }

    /**
     * The search is depth-first and returns the first TextView whose text equals the given text. A
     * view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    /**
     * Each of up to 400 rounds sleeps 5 ms of real time so background threads can deliver, then
     * advances the main looper 100 ms. That caps the wait at 40 s of looper clock before the final
     * assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger drag: sideways across a seekbar between fractions of its width, or down the refresh layout between y pixels. */
    private static void drag(View view, float from, float to) {
        boolean vertical = view instanceof SwipeRefreshLayout;
        float y = vertical ? from : view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // One down event, three moves (start, midpoint, end) and one up event are sent, all with
        // the same down time. For example, on a 400 px seekbar a drag from 0.2 to 0.75 moves x
        // from 80 through 190 to 300.
        float[] steps = {from, (from + to) / 2, to};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vertical ? 50 : from * view.getWidth(), y, 0));
        for (float step : steps) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
                    vertical ? 50 : step * view.getWidth(), vertical ? step : y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP,
                vertical ? 50 : to * view.getWidth(), vertical ? to : y, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends DeviceModule> T module(String label) {
        // The first list emitted by the remote store is taken. The cast to the caller's type is
        // unchecked, so a wrong type fails at the caller's assignment.
        for (DeviceModule module : ProxiApplication.getInstance().getRemoteStore().observeDeviceList().blockingFirst()) {
            if (module.getLabel().equals(label)) return (T) module;
        }
        throw new AssertionError(label);
    }

    /**
     * Rows are looked up again on every call because updates re-bind them, so a view reference
     * kept from before can go stale.
     */
    private View row(String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
        }
        throw new AssertionError(label);
    }

    /**
     * The row shows no pending command, so its controls take input. (A list update resolved while
     * a command was pending can arrive after the command's answer and show it pending again until
     * the next update.)
     */
    private boolean settled(String label, int controlId) {
        // An alpha of exactly 1 is the signal that no command is pending.
        return row(label).findViewById(controlId).getAlpha() == 1f;
    }

    private boolean shows(View row, int imageId, String asset) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(imageId)).getDrawable()).getBitmap();
        // The image counts as shown only at full alpha and when its bitmap matches the asset
        // loaded through BitmapUtils, pixel for pixel.
        return row.findViewById(imageId).getAlpha() == 1f && shown.sameAs(BitmapUtils.loadAssetBitmap(main, asset));
    }

    private static List<String> texts(View view) {
        return texts(view, new ArrayList<>());
    }

    /**
     * Visible texts are collected in pre-order into one list. Visibility is checked on each
     * TextView itself, and groups are always descended into.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
