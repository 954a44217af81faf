/*
 * Drives a home-screen widget that shows, and on tap flips, the power of one channel on a device
 * module, and keeps its refresh alarms running. onReceive routes each broadcast by action: a
 * toggle goes to handleToggle, an update either refreshes one widget or reschedules the exact
 * alarm and refreshes them all, an interval change reschedules only while widgets exist, and
 * anything else reaches the base dispatch, which calls onUpdate. Each widget id is mapped by
 * ModuleFinder to an address and channel, the module is observed, and WidgetUpdater redraws from
 * what arrives. AlarmScheduler is started in onEnabled and cancelled in onDisabled.
 */
package io.dradetia.seed.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.module.DeviceModule;
import app.widget.AlarmScheduler;
import app.widget.ModuleFinder;
import app.widget.ModuleIconRenderer;
import app.widget.WidgetUpdater;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeoutException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ModuleAppWidgetProvider extends AppWidgetProvider {
    private static final String logTag = "widget." + ModuleAppWidgetProvider.class.getSimpleName();

    /**
     * Wait before the single retry update that follows a timed-out toggle: 5000 ms, that is five
     * seconds, handed to scheduleOneTimeUpdate.
     */
    private static final long retryDelayMillis = 5000;

    /**
     * Filled in by the static block, so each action string starts with this class's fully
     * qualified name followed by a suffix.
     */
    private static final String actionUpdate;
    public static final String actionToggle;
    private static final String actionChangeUpdateInterval;

    /**
     * Intent extra keys: keyCurrentState lets a toggle intent carry the state the widget showed,
     * and keyFastUpdatesTill carries a long that is forwarded to scheduleExactUpdate.
     */
    private static final String keyCurrentState;
    private static final String keyFastUpdatesTill;

    public static final Companion Companion = new Companion(null);

    private final void handleToggle(final Context context, Intent intent) {
        // 0 is the default when the extra is absent, so a toggle intent without a widget id is
        // ignored.
        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        if(appWidgetId == 0) {
            return;
        }

        ModuleFinder moduleFinder = ModuleFinder.INSTANCE;
        String address = moduleFinder.getAddress(context, appWidgetId);
        final int channel = moduleFinder.getChannel(context, appWidgetId);
        // A null address means the widget has no module bound to it, so there is nothing to
        // toggle.
        if(address == null) {
            return;
        }

        Log.d(logTag, "toggle: observe list");
        // Redraws part of the views with false before the lookup starts; the error paths below
        // redraw with true or false again depending on the failure.
        WidgetUpdater.instance.partiallyUpdateViews(context, appWidgetId, false);

        // take(1) acts on the first module emission only, so one tap flips the channel once;
        // without it every later emission would flip it again.
        moduleFinder.observeModule(context, address)
                .take(1)
                .subscribe(module -> changeModuleState(intent, channel, appWidgetId, context, module), error -> onDeviceError(context, appWidgetId, error));
    }

    private static final void changeModuleState(Intent intent, int channel, int appWidgetId, Context context, DeviceModule module) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(context, "context");
        Log.d(logTag, "toggle: got module, changing module state...");

         ModuleIconRenderer iconRenderer = ModuleIconRenderer.instance;
        Intrinsics.checkNotNullExpressionValue(module, "module");
        // The state sent in the intent wins over the module's live reading, which is only the
        // fallback. Example: an extra of true gives setChannelPower(module, channel, false)
        // whatever isOn reports.
        boolean currentState = intent.getBooleanExtra(keyCurrentState, iconRenderer.isOn(module, channel));

        // Results are moved to the main thread, so the success and error callbacks that touch
        // widget views run there.
        iconRenderer.setChannelPower(module, channel, !currentState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onModuleStateChanged(module, channel, appWidgetId, context, currentState),
                        error -> onToggleError(context, appWidgetId, error));
    }

    private static final void onModuleStateChanged(DeviceModule module, int channel, int appWidgetId, Context context, boolean currentState) {
        Intrinsics.checkNotNullParameter(context, "context");
        Log.d(logTag, "toggle: success");
        WidgetUpdater widgetUpdater = WidgetUpdater.instance;
        Intrinsics.checkNotNullExpressionValue(module, "module");
        // Passes !currentState as the state to draw, i.e. the value just written, rather than
        // reading the module again.
        widgetUpdater.updateViews(module, channel, appWidgetId,context,  !currentState, true, ModuleAppWidgetProvider.actionToggle, ModuleAppWidgetProvider.class);
        // After a successful toggle, updates are scheduled at the faster rate.
        AlarmScheduler.INSTANCE.scheduleFastUpdates(context);
    }

    private static final void onToggleError(Context context, int appWidgetId,  Throwable throwable) {
        Intrinsics.checkNotNullParameter(context, "context");

        Log.d(logTag, "toggle: error " + throwable);
        // A timeout is retried once through a one-time update after retryDelayMillis, with no
        // redraw now; any other error redraws with true.
        if(throwable instanceof TimeoutException) {
            AlarmScheduler.INSTANCE.scheduleOneTimeUpdate(context, appWidgetId, retryDelayMillis);
            return;
        }
        WidgetUpdater.instance.partiallyUpdateViews(context,  appWidgetId, true);
    }

    private static final void onDeviceError(Context context, int appWidgetId, Throwable throwable) {
        Intrinsics.checkNotNullParameter(context, "context");

        Log.d(logTag, "get device error " + throwable);
        // Timeouts redraw with false, all other errors with true.
        boolean isTimeout = throwable instanceof TimeoutException;
        WidgetUpdater widgetUpdater = WidgetUpdater.instance;
        widgetUpdater.partiallyUpdateViews(context, appWidgetId, !isTimeout);
    }

    /**
     * Uses every widget id placed for this provider, then reuses onUpdate, the path the system
     * broadcast takes.
     */
    private final void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(appWidgetManager, "appWidgetManager");
        int[] appWidgetIds = getAppWidgetIds2(context);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private final void updateWidget(final Context context, int appWidgetId) {
        ModuleFinder moduleFinder = ModuleFinder.INSTANCE;
        String address = moduleFinder.getAddress(context, appWidgetId);
        int channel = moduleFinder.getChannel(context, appWidgetId);
        if(address != null) {
            Log.d(logTag, "chosen address: " + address + ", for app widget id: " + appWidgetId);
            // take(3) lets at most three module emissions redraw the widget before the
            // subscription ends; a null address leaves the widget untouched.
            moduleFinder.observeModule(context, address).take(3).subscribe(module -> updateWidgetFromModule(channel, appWidgetId, context, module), error -> onLoadTimeout(context, appWidgetId, error));
        }
    }

    private static final void updateWidgetFromModule(int channel, int appWidgetId, Context context, DeviceModule module) {
        Intrinsics.checkNotNullParameter(context, "context");
        WidgetUpdater widgetUpdater = WidgetUpdater.instance;
        Intrinsics.checkNotNullExpressionValue(module, "module");
        widgetUpdater.updateModuleView(module,channel, appWidgetId,  context,  ModuleAppWidgetProvider.actionToggle, ModuleAppWidgetProvider.class);
    }

    private static final void onLoadTimeout(Context context, int appWidgetId, Throwable error) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Only a TimeoutException triggers a redraw; other errors are logged by nothing here and
        // leave the views as they were.
        if(error instanceof TimeoutException) {
            Log.d(logTag, "timeout");
            WidgetUpdater.instance.partiallyUpdateViews(context, appWidgetId, false);
        }
    }

    @Override
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        super.onDisabled(context);
        Log.v(logTag, "onDisabled");
        // Android calls onDisabled when the last instance of this widget is removed, so the
        // scheduled updates stop with it.
        AlarmScheduler.INSTANCE.cancelUpdates(context);
    }

    @Override
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        super.onEnabled(context);
        Log.v(logTag, "onEnabled");
        // Android calls onEnabled when the first instance is added; a null limit is passed, as
        // with the other plain reschedules.
        AlarmScheduler.INSTANCE.scheduleExactUpdate(context, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");

        Log.v(logTag, "onReceive, " + intent.getAction());
        if(Intrinsics.areEqual(ModuleAppWidgetProvider.actionToggle, intent.getAction())) {
            handleToggle(context, intent);
        }
        else if (Intrinsics.areEqual(ModuleAppWidgetProvider.actionUpdate, intent.getAction())) {
            // An update carrying a widget id refreshes just that widget; one without it is a
            // periodic tick that rearms the alarm first and then refreshes all widgets.
            if(intent.hasExtra("appWidgetId")) {
                updateWidget(context, intent.getIntExtra("appWidgetId", 0));
            }
            else {
                AlarmScheduler alarmScheduler = AlarmScheduler.INSTANCE;
                // A boxed Long lets null stand for "extra absent", which differs from an explicit
                // 0L.
                Long fastUpdateTill = intent.hasExtra(ModuleAppWidgetProvider.keyFastUpdatesTill)?  intent.getLongExtra(ModuleAppWidgetProvider.keyFastUpdatesTill, 0L) : null;
                alarmScheduler.scheduleExactUpdate(context, fastUpdateTill);
                updateAllWidgets(context);
            }
        }
        else if (Intrinsics.areEqual(ModuleAppWidgetProvider.actionChangeUpdateInterval, intent.getAction())) {
            // Only reschedule while at least one widget is placed
            boolean isEmpty = getAppWidgetIds2(context).length == 0;
            if(!isEmpty) {
               AlarmScheduler.INSTANCE.scheduleExactUpdate(context, null);
            }
        }
        else {
            // The system's update broadcast also rearms the exact alarm; super.onReceive then
            // dispatches it on to onUpdate, onEnabled or onDisabled.
            if(Intrinsics.areEqual(AppWidgetManager.ACTION_APPWIDGET_UPDATE, intent.getAction())) {
                AlarmScheduler.INSTANCE.scheduleExactUpdate(context, null);
            }
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.v(logTag, "onUpdate");
        // Guards against a null id array from the caller.
        if(appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
           updateWidget(context, appWidgetId);
        }
    }

    /**
     * Looks up ids by this class's name inside the app's own package, so only this provider's
     * widgets are returned, possibly none.
     */
    private final int[] getAppWidgetIds2(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName isAppWidgetComponentName = new ComponentName(context.getPackageName(), ModuleAppWidgetProvider.class.getName());
        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(isAppWidgetComponentName);
        Intrinsics.checkNotNullExpressionValue(appWidgetIds2, "appWidgetManager.getAppW\u2026isAppWidgetComponentName)");
        return appWidgetIds2;
    }

    /**
     * Exposes the action and key strings to other code through getters, for example so alarms and
     * click intents can use the same values.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final String getActionChangeUpdateInterval() {
            return ModuleAppWidgetProvider.actionChangeUpdateInterval;
        }

        public final String getActionToggle() {
            return ModuleAppWidgetProvider.actionToggle;
        }

        public final String getActionUpdate() {
            return ModuleAppWidgetProvider.actionUpdate;
        }

        public final String getKeyCurrentState() {
            return ModuleAppWidgetProvider.keyCurrentState;
        }

        public final String getKeyFastUpdatesTill() {
            return ModuleAppWidgetProvider.keyFastUpdatesTill;
        }
    }

    static {
        actionUpdate = ModuleAppWidgetProvider.class.getName() + ".ACTION_UPDATE";
        actionToggle = ModuleAppWidgetProvider.class.getName() + ".ACTION_TOGGLE";
        actionChangeUpdateInterval = ModuleAppWidgetProvider.class.getName() + ".ACTION_CHANGE_UPDATE_INTERVAL";


        keyCurrentState = "current_state";
        keyFastUpdatesTill = "fast_updates_till";
    }
}
