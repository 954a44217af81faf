/*
 * Tests the home-screen widget end to end under Robolectric: choosing a module and channel for a
 * new widget, drawing its icon, toggling its channel by tapping, dimming it when its module is not
 * found, and scheduling its periodic, fast and one-time updates. Each test places widgets by
 * binding an id, running the configure activity and clicking a list row. It then drives the
 * provider with broadcasts, clicks and fired alarms. State is checked by comparing the centre
 * pixel of the widget's icon with one the renderer draws, the icon's alpha, and the single alarm
 * left in the alarm manager.
 */
package io.dradetia.seed.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.module.DeviceModule;
import app.module.OutputModule;
import app.navigation.ProxiPreferences;
import app.widget.AlarmScheduler;
import app.widget.ModuleFinder;
import app.widget.ModuleIconRenderer;
import io.dradetia.seed.ProxiApplication;
import io.dradetia.seed.R;
import io.dradetia.seed.menu.SettingsMenuActivity;
import stubs.ble.ModuleStandIn;

/**
 * Issue 14: the home-screen widget as Android runs it, Robolectric's AppWidgetManager (with
 * HomeScreenShadow) standing in for the home screen, over the demo modules and a stand-in
 * Bluetooth module (stubs.ble.ModuleStandIn) on the real scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenShadow.class)
public class ModuleAppWidgetProviderTest {
    /**
     * Milliseconds in a minute, used to express update intervals and the fast-update window.
     */
    private static final long MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    /**
     * The demo output module found in setup, against which channel states and reference icons are
     * checked.
     */
    private OutputModule power;

    @Before
    public void demoMode() {
        ProxiPreferences.setDemoMode(app, true);           // as the main screen's drawer sets it
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allowed exact alarms
        ((ProxiApplication) app).getRemoteStore().observeDeviceList().take(1).subscribe(modules -> {
            for (DeviceModule m : modules) if (m instanceof OutputModule) power = (OutputModule) m;
        });                                                 // "Demo Power", 2 channels
        // Idles the main looper so that any emission posted to the main thread sets power before a
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingTheWidgetListsEachChannelAndDrawsTheChosenOne() {
        // Launching the chooser with no widget id must finish at once with a cancelled result.
        Activity noId = Robolectric.buildActivity(ChooseModuleForWidgetActivity.class).setup().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());

        bind(7);
        ChooseModuleForWidgetActivity chooser = configure(7);
        ListView list = chooser.findViewById(R.id.module_list);
        // power x2 channels, light, bulb, plug, gate; the sensor is not supported
        assertEquals(6, list.getCount());
        assertEquals("Demo Power", text(list, 0));
        assertEquals("Demo Power", text(list, 1));
        assertEquals("Demo Gate", text(list, 5));

        // Row 1 is the power module's second row, so the stored channel below is 2.
        choose(chooser, 1);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(7, shadowOf(chooser).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("00:11:22:AA:BB:C0", ModuleFinder.INSTANCE.getAddress(app, 7));
        assertEquals(2, ModuleFinder.INSTANCE.getChannel(app, 7));
        assertEquals("Demo Power", ((TextView) widget(7).findViewById(R.id.widget_txt)).getText().toString());
        // An alpha of 0xFF is fully opaque, which marks the module as found.
        assertEquals(0xFF, icon(7).getImageAlpha());
        assertEquals(iconPixel(2, false), pixel(7));
    }

    @Test
    public void tappingTheWidgetTogglesItsChannelAndStartsFastUpdates() {
        place(3, 0);                                          // Demo Power, channel 1
        assertFalse(power.isChannelOn(1));
        assertEquals(iconPixel(1, false), pixel(3));

        long before = System.currentTimeMillis();
        icon(3).performClick();
        waitFor(() -> pixel(3) == iconPixel(1, true));
        assertTrue(power.isChannelOn(1));
        assertFalse(power.isChannelOn(2));
        assertEquals(0xFF, icon(3).getImageAlpha());
        ScheduledAlarm fast = onlyAlarm();
        // A tap schedules the next update about 5 s out, and the window allows up to 1 s of test
        // run time.
        assertTrue(fast.triggerAtTime - before >= 5000 && fast.triggerAtTime - before < 6000);
        long till = extras(fast).getLongExtra(ModuleAppWidgetProvider.Companion.getKeyFastUpdatesTill(), 0);
        // Fast updates are carried in the alarm's intent as an end time of about one minute after
        // the tap.
        assertTrue(till - before >= MINUTE && till - before < MINUTE + 1000);

        icon(3).performClick();                               // the redrawn widget taps off again
        waitFor(() -> pixel(3) == iconPixel(1, false));
        assertFalse(power.isChannelOn(1));
    }

    @Test
    public void theTapRequestsTheOppositeOfTheStateTheWidgetShows() {
        place(2, 4);                  // Demo Plug: its channel reads off whatever it was sent
        int off = pixel(2);
        icon(2).performClick();
        // A changed pixel shows the first tap asked for on, since the plug's state follows what it
        // was sent.
        waitFor(() -> pixel(2) != off);
        icon(2).performClick();       // shown on, so this tap switches it off
        waitFor(() -> pixel(2) == off);
    }

    @Test
    public void aWidgetWhoseModuleIsNotFoundIsDimmed() {
        place(4, 0);
        ProxiPreferences.setDemoMode(app, false);             // the real manager, no module in range
        ModuleStandIn.install(app);
        update();
        // At 14 s the lookup has not yet timed out, so the icon stays opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(0xFF, icon(4).getImageAlpha());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the 15 s timeout
        // 0x7F is about half alpha, the dimmed look for a module that was not found.
        assertEquals(0x7F, icon(4).getImageAlpha());

        // The alarm is read before the tap, so the check after it proves a tap on a dimmed widget
        // leaves the schedule unchanged.
        long next = onlyAlarm().triggerAtTime;
        icon(4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0x7F, icon(4).getImageAlpha());
        assertEquals(next, onlyAlarm().triggerAtTime);        // no fast updates
    }

    @Test
    public void theAlarmRedrawsEveryWidgetAndTheSettingsIntervalReschedulesIt() {
        place(5, 0);
        place(6, 1);
        // Enabling the provider schedules the periodic alarm, and with no interval set here it
        // falls about 15 minutes ahead.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(app, ModuleAppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(15 * MINUTE, alarm.triggerAtTime - System.currentTimeMillis(), 1000);

        power.setChannel(2, true).subscribe();                // as the main screen switches it
        // Firing the periodic alarm redraws every placed widget: widget 6 now shows channel 2 on,
        // and widget 5 still shows channel 1 off.
        shadowOf(alarms).fireAlarm(alarm);
        waitFor(() -> pixel(6) == iconPixel(2, true));
        assertEquals(iconPixel(1, false), pixel(5));
        // The provider sets a new alarm after each periodic update, so the trigger time moves.
        assertNotEquals(alarm.triggerAtTime, onlyAlarm().triggerAtTime);

        SettingsMenuActivity settings = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();
        long before = System.currentTimeMillis();
        // Picking the 60-minute interval in settings replaces the alarm with one about an hour
        // ahead.
        settings.findViewById(R.id.interval_60).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long at = onlyAlarm().triggerAtTime - before;
        assertTrue(at >= 60 * MINUTE && at < 60 * MINUTE + 1000);
    }

    @Test
    public void theNextUpdateIsFastTillItsTimeThenAtTheSettingsInterval() {
        Intent changeInterval = new Intent(app, ModuleAppWidgetProvider.class)
                .setAction(ModuleAppWidgetProvider.Companion.getActionChangeUpdateInterval());
        app.sendBroadcast(changeInterval);                    // no widget placed: nothing scheduled
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        place(8, 0);
        ProxiPreferences.setWidgetUpdateInterval(app, 30 * MINUTE);
        long now = System.currentTimeMillis();
        // A fast-till time one minute ahead is still in the future, so the next update comes in
        // about 5 s and carries the same end time on.
        assertEquals(5000, afterUpdate(now + MINUTE) - now, 1000);
        assertEquals(now + MINUTE, extras(onlyAlarm()).getLongExtra(ModuleAppWidgetProvider.Companion.getKeyFastUpdatesTill(), 0));
        // An end time already past falls back to the 30-minute settings interval, as a missing
        // extra does.
        assertEquals(30 * MINUTE, afterUpdate(now - 1) - now, 1000);
        assertEquals(30 * MINUTE, afterUpdate(null) - now, 1000);

        place(9, 1);                  // a one-time update redraws only its widget, rescheduling nothing
        power.setChannel(1, true);
        power.setChannel(2, true);
        AlarmScheduler.INSTANCE.scheduleOneTimeUpdate(app, 9, 5000);
        // The one-time alarm is due in 5 s, well before the 30-minute periodic one, so it is the
        // next scheduled.
        ScheduledAlarm oneTime = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(9, extras(oneTime).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        shadowOf(alarms).fireAlarm(oneTime);
        waitFor(() -> pixel(9) == iconPixel(2, true));
        assertEquals(iconPixel(1, false), pixel(8));
        // After the one-time alarm fires, the periodic alarm is again the only one and keeps its
        // time.
        assertEquals(30 * MINUTE, onlyAlarm().triggerAtTime - now, 1000);

        // Disabling the provider when its last widget goes cancels every alarm.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, ModuleAppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aStandInModuleIsChosenToggledKeptBrightAndDimmedOnceItStopsAdvertising() {
        ProxiPreferences.setDemoMode(app, false);             // the real manager over the scanner
        ModuleStandIn.install(app);
        ModuleStandIn kitchen = ModuleStandIn.start("C4:7F:51:00:00:12", 18, 2, "Kitchen power");
        bind(12);
        ChooseModuleForWidgetActivity chooser = configure(12);
        ListView list = chooser.findViewById(R.id.module_list);
        // The list fills as the scanner finds the module's adverts, so this polls for up to 15 s
        // for two rows.
        assertTrue(ModuleStandIn.waitFor(() -> list.getCount() == 2, 15000));
        assertEquals("Kitchen power", text(list, 1));
        choose(chooser, 1);
        assertEquals(kitchen.address(), ModuleFinder.INSTANCE.getAddress(app, 12));
        assertEquals(2, ModuleFinder.INSTANCE.getChannel(app, 12));
        assertEquals("Kitchen power", ((TextView) widget(12).findViewById(R.id.widget_txt)).getText().toString());
        assertEquals(iconPixel(2, false), pixel(12));

        icon(12).performClick();
        // The tap goes to the module over the scanner path, so this polls until both the module
        // and the widget show channel 2 on.
        assertTrue(ModuleStandIn.waitFor(() -> kitchen.isOn(2) && pixel(12) == iconPixel(2, true), 15000));
        assertFalse(kitchen.isOn(1));
        assertEquals(0xFF, icon(12).getImageAlpha());

        DeviceModule listed = ((ProxiApplication) app).getRepository().observeDeviceList().blockingFirst().get(0);
        // The renderer's state comes from the module's advert, polled until it shows channel 2 on.
        assertTrue(ModuleStandIn.waitFor(() -> ModuleIconRenderer.instance.isOn(listed, 2), 15000)); // from its advert
        update();                                              // the periodic update, module in range
        // A condition that is never true makes this a plain 17 s wait, past the 15 s lookup
        // timeout.
        ModuleStandIn.waitFor(() -> false, 17000);             // past the timeout: still found
        assertEquals(0xFF, icon(12).getImageAlpha());
        assertEquals(iconPixel(2, true), pixel(12));

        kitchen.stop();
        ModuleStandIn.waitFor(() -> false, 30500);             // ModuleCache drops it 30 s after its last advert
        update();
        // Once the module is gone from the cache, the next update times out and dims the icon,
        // polled for up to 16 s.
        assertTrue(ModuleStandIn.waitFor(() -> icon(12).getImageAlpha() == 0x7F, 16000));
    }

    /**
     * Sends the periodic update action with no fast-update extra and idles so the widgets are
     * redrawn.
     */
    private void update() {
        app.sendBroadcast(new Intent(app, ModuleAppWidgetProvider.class)
                .setAction(ModuleAppWidgetProvider.Companion.getActionUpdate()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the periodic update as its alarm does and returns when the next one is due. */
    private long afterUpdate(Long fastUpdatesTill) {
        Intent update = new Intent(app, ModuleAppWidgetProvider.class).setAction(ModuleAppWidgetProvider.Companion.getActionUpdate());
        // With null the extra is left out, so the provider uses the settings interval.
        if (fastUpdatesTill != null) update.putExtra(ModuleAppWidgetProvider.Companion.getKeyFastUpdatesTill(), (long) fastUpdatesTill);
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        // onlyAlarm also asserts that the update left exactly one alarm scheduled.
        return onlyAlarm().triggerAtTime;
    }

    /**
     * Binds the id to the provider in the shadow widget manager, as the launcher does before
     * configuring.
     */
    private void bind(int id) {
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, ModuleAppWidgetProvider.class));
    }

    /** Starts the configure activity as the launcher does when the widget is added. */
    private ChooseModuleForWidgetActivity configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ChooseModuleForWidgetActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ChooseModuleForWidgetActivity chooser =
                Robolectric.buildActivity(ChooseModuleForWidgetActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /**
     * Clicks a list row, then idles so the chooser stores the choice, draws the widget and
     * finishes.
     */
    private void choose(ChooseModuleForWidgetActivity chooser, int row) {
        shadowOf((ListView) chooser.findViewById(R.id.module_list)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts a widget on the home screen showing the module and channel in the given chooser row.
     */
    private void place(int id, int row) {
        bind(id);
        choose(configure(id), row);
    }

    private static String text(ListView list, int row) {
        return list.getItemAtPosition(row).toString();
    }

    /**
     * Returns the view the shadow widget manager built from the widget's latest remote views.
     */
    private View widget(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    private ImageView icon(int id) {
        return widget(id).findViewById(R.id.widget_img);
    }

    /**
     * The centre pixel of the icon drawn on the widget, used as a cheap fingerprint of channel and
     * on/off state.
     */
    private int pixel(int id) {
        return centre(((BitmapDrawable) icon(id).getDrawable()).getBitmap());
    }

    /**
     * Always renders for the demo power module, giving the pixel a widget for that channel and
     * state should show.
     */
    private int iconPixel(int channel, boolean on) {
        return centre(ModuleIconRenderer.instance.createModuleIcon(app, power, channel, on));
    }

    private static int centre(android.graphics.Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Asserts exactly one alarm is scheduled and returns it, so any extra or missing alarm fails
     * the test.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /**
     * Returns the intent saved in the alarm's pending intent, where the provider puts its extras.
     */
    private static Intent extras(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The demo modules answer after 100 ms on an Rx thread: idle the main looper till done. */
    private static void waitFor(BooleanSupplier done) {
        // Polls for up to 5 s, checking the condition before each 10 ms sleep and main-looper
        // idle.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            // Idling delivers results the Rx thread has posted to the main looper, which redraw
            // the widget.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
