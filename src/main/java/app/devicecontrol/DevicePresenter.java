/*
 * Keeps the device list shown by a MainView in step with a DeviceManagerProxy, and turns list
 * gestures into device commands. startObserving asks for the runtime permissions the platform
 * level needs. It then subscribes to three streams: full reloads, which are resolved, sorted and
 * published whole; single-device updates, which replace one entry; and a state stream that raises
 * a notification. Every command handler builds a waiting copy of the item, stores it in itemCache,
 * swaps it into items through replaceItem, and then sends the module call with feedback callbacks
 * on the main thread. resolveItem reads both items and itemCache, so a pending command's copy
 * outranks a device report until the command settles.
 */
package app.devicecontrol;

import device.DeviceManagerProxy;

import app.viewstate.BulbRgbViewState;
import app.viewstate.GateViewState;
import app.viewstate.KettleViewState;
import app.viewstate.MultiChannelViewState;
import app.viewstate.PlugViewState;
import app.viewstate.PowerViewState;
import app.viewstate.ShadeViewState;
import app.viewstate.LightViewState;
import app.viewstate.ViewState;

import provider.ManagerSource;
import app.contract.ItemListener;
import app.contract.MainView;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.navigation.WizardLauncher;
import app.navigation.DeviceUtils;
import app.navigation.FactorySetupNavigation;
import app.navigation.InstructionMenuNavigation;
import app.navigation.SettingsMenuNavigation;
import app.navigation.AboutAppNavigation;
import app.navigation.DeviceSettingsNavigation;
import app.navigation.BitmapUtils;
import app.navigation.DeviceItemFactory;
import app.navigation.SortOrder;

import app.haptic.Haptics;

import app.module.DeviceModule;
import app.module.PowerModule;

import app.device.BoilerState;
import app.device.CalibrationState;

import app.sharedmodule.PowerOrChannels;

import device.MessageType;

import io.dradetia.seed.ProxiApplication;
import io.dradetia.seed.R;
import io.dradetia.seed.widget.ModuleAppWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Presenter for the device list. Each user command first publishes the changed item and records it
 * in itemCache, then sends the command to the device module. The first completion callback clears
 * the entry and republishes the changed state with its waiting flag cleared. The
 * error callback clears the entry and puts back the item as it was before the change.
 */
public class DevicePresenter implements ItemListener {
    private MainView view;
    private Disposable listSubscription;
    private Disposable stateSubscription;
    private Disposable sensorSubscription;
    /**
     * Mirrors the manager switch: it is set together with deviceManager.switchManager and
     * view.setEnabled, and it is passed on when an item's settings screen opens.
     */
    private boolean enabled;
    /**
     * Set by needsLocationPermission, so a denied location request leads to the settings dialog
     * path at most once per presenter.
     */
    private boolean permissionRequested = false;
    /**
     * Decides whether a denied permission result finishes the activity. It is cleared on the
     * settings dialog path and set again when the user picks app settings.
     */
    private boolean finishOnDeny = true;
    /**
     * Latch for showLocationDialog: once the location dialog has been shown, later calls build a
     * new dialog but no longer show it.
     */
    private boolean dialogShown = false;
    private SortOrder sortOrder = SortOrder.ALPHABETICAL;
    /**
     * Haptics from the application, assigned at the end of startObserving and nulled in release;
     * every feedback helper checks it for null, so commands before startObserving or after release
     * give no vibration.
     */
    private Haptics loader;
    // Items with a pending command, keyed by item key
    private Map itemCache = new HashMap();
    /**
     * The list last published to the view, with entries matched by getIconName; changes replace it
     * with a fresh list instead of editing it.
     */
    private List items = new ArrayList();
    /**
     * Typed as ManagerSource, but the constructor is the only place it is assigned, and it assigns
     * a DeviceManagerProxy.
     */
    private ManagerSource deviceManager;
    /**
     * Kept only for the location dialog; the permission dialog is shown straight from its builder
     * and is not stored.
     */
    private AlertDialog dialog;

    public DevicePresenter(MainView view) {
        this.view = view;
        this.deviceManager = new DeviceManagerProxy();
    }

    /**
     * Error callback of toggleLight; it receives the item as it was before the toggle, so
     * publishing it restores the old power state. The throwable is not used.
     */
    private void discardAndPublish(LightViewState light, Throwable throwable) {
        itemCache.remove(light.getIconName());
        replaceItem(light);
    }

    /**
     * Completion callback of togglePlug; its error path is discardAndPublish(PlugViewState) below.
     */
    private void revertAndPublish(PlugViewState plug) {
        itemCache.remove(plug.getIconName());
        replaceItem(plug.withWaiting(false));
    }

    private void discardAndPublish(PlugViewState plug, Throwable throwable) {
        itemCache.remove(plug.getIconName());
        replaceItem(plug);
    }

    /**
     * Completion callback of the PowerViewState toggleState; discardAndPublish(PowerViewState)
     * below handles its error path.
     */
    private void revertAndPublish(PowerViewState powerViewState) {
        itemCache.remove(powerViewState.getIconName());
        replaceItem(powerViewState.withWaiting(false));
    }

    private void discardAndPublish(PowerViewState powerViewState, Throwable throwable) {
        itemCache.remove(powerViewState.getIconName());
        replaceItem(powerViewState);
    }

    /**
     * Publishes and stores the same list instance, which is the freshly resolved and sorted list
     * from startObserving's reload stream.
     */
    private void publishItems(List items) {
        this.view.publish(new PowerOrChannels(items));
        this.items = items;
    }

    /**
     * Filter for single-device updates: it passes an item whose key is not in items, or whose
     * listed entry differs by equals, and drops one equal to what is shown. For example, when
     * findCachedItem returns the listed item itself, the result equals the listed entry and is
     * dropped. An unlisted item passes, and replaceItem then republishes the list without adding
     * it.
     */
    private boolean isStaleChange(ViewState item) {
        Iterator iterator = this.items.iterator();

        ViewState current;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            current = (ViewState)iterator.next();
        } while(!current.getIconName().equals(item.getIconName()));

        return !current.equals(item);
    }

    /**
     * onPositionSelected pairs this with discardAndPublish(ShadeViewState); onMoveRequested uses
     * the 2 variants below, which have the same bodies.
     */
    private void revertAndPublish(ShadeViewState shadeViewState) {
        itemCache.remove(shadeViewState.getIconName());
        replaceItem(shadeViewState.withWaiting(false));
    }

    private void discardAndPublish(ShadeViewState shadeViewState, Throwable throwable) {
        itemCache.remove(shadeViewState.getIconName());
        replaceItem(shadeViewState);
    }

    private void revertAndPublish2(ShadeViewState shadeViewState) {
        itemCache.remove(shadeViewState.getIconName());
        replaceItem(shadeViewState.withWaiting(false));
    }

    private void discardAndPublish2(ShadeViewState shadeViewState, Throwable throwable) {
        itemCache.remove(shadeViewState.getIconName());
        replaceItem(shadeViewState);
    }

    /**
     * Every notification in this class goes through this delegate to the view.
     */
    public void showNotification(Bitmap icon, String title, int messageRes, MessageType messageType) {
        this.view.showNotification(icon, title, messageRes, messageType);
    }

    @Override
    public void onItemClicked(String address) {
        // Passes the current enabled flag to the device settings screen along with the address.
        DeviceSettingsNavigation.open(this.view.getActivity(), address, this.enabled);
    }

    /**
     * Positive button of the location dialog: it opens system location settings, then dismisses
     * the stored dialog.
     */
    private void onOpenLocationSettings(DialogInterface dialogInterface, int i) {
        this.openLocationSettings();
        this.dialog.dismiss();
    }

    private void onDismissDialog(DialogInterface dialogInterface, int i) {
        this.dialog.dismiss();
    }

    /**
     * Positive button of the permission dialog. It sets finishOnDeny first, so a denial reported
     * after returning from app settings finishes the activity.
     */
    private void onOpenAppSettings(DialogInterface dialogInterface, int i) {
        this.finishOnDeny = true;
        this.openAppSettings();
    }

    /**
     * Negative button of the permission dialog, which cannot be cancelled, so this is the only way
     * out besides app settings.
     */
    private void onExitApp(DialogInterface dialogInterface, int i) {
        this.view.getActivity().finish();
    }

    /**
     * Compares getTypeName values after lower-casing them with the default locale. Because
     * Collections.sort is stable, items with equal type names keep their reload order.
     */
    private static int compareByName(ViewState a, ViewState b) {
        return a.getTypeName().toLowerCase().compareTo(b.getTypeName().toLowerCase());
    }

    /**
     * Picks an item for a device in three steps. First comes a listed item newer than the device
     * report. Next comes a pending command copy from itemCache. Last comes a fresh item from
     * DeviceItemFactory, which may be null. The cache is filled by getIconName of items but read
     * by device.getName, so the two must match for a pending copy to win.
     */
    private ViewState resolveItem(DeviceModule device) {
        ViewState existing = this.findCachedItem(device);
        if (existing != null) {
            return existing;
        } else {
            return this.itemCache.containsKey(device.getName()) ? (ViewState)this.itemCache.get(device.getName()) : DeviceItemFactory.createItem(this.view.getActivity(), device);
        }
    }

    /**
     * Null devices, and devices that DeviceItemFactory makes no item for, are skipped, so the
     * result can be shorter than the input.
     */
    private List resolveItems(List devices) {
        List resolved = new ArrayList();
        Iterator iterator = devices.iterator();

        while(iterator.hasNext()) {
            DeviceModule device = (DeviceModule)iterator.next();
            // Null entries in the device list are skipped and never reach resolveItem.
            ViewState item = device != null ? this.resolveItem(device) : null;
            if (item != null) {
                resolved.add(item);
            }
        }

        return resolved;
    }

    /**
     * Sends APPWIDGET_UPDATE to the widget provider with every widget id it currently has, so the
     * home screen widgets redraw when release runs.
     */
    private void broadcastWidgetUpdate() {
        Context context = this.view.getActivity().getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, ModuleAppWidgetProvider.class));
        Intent intent = new Intent(context, ModuleAppWidgetProvider.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("appWidgetIds", ids);
        context.sendBroadcast(intent);
    }

    private void toggleState(PowerViewState item, int channelIndex) {
        // Flips one channel. For channelIndex 0 with power off, the copy has channel 0 on, and
        // setChannel(1, true) is sent, since the module call numbers channels from 1. An index
        // outside getChannelsPowerOnList throws here, before anything is cached.
        PowerViewState toggled = item.withWaiting(true).withChannelPowerOn(channelIndex, !item.getChannelsPowerOnList()[channelIndex]);
        this.itemCache.put(toggled.getIconName(), toggled);
        this.replaceItem(toggled);
        // The warning depends on the copy's isConnected flag and is shown before the command is
        // sent.
        this.showAlertIfNeeded(toggled);
        // One short vibration as the command goes out; completion gives another short one and an
        // error a long one.
        this.showLoader();
        toggled.getModule().setChannel(channelIndex + 1, toggled.getChannelsPowerOnList()[channelIndex]).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(toggled), (ex) -> this.discardAndPublish(item, ex));
    }

    private void showAlertIfNeeded(ViewState item) {
        // Only connected items get the factory mode message; the icon is loaded from the item's
        // room and status text, with _common.png passed as the default.
        if (item.isConnected()) {
            Activity context = this.view.getActivity();
            Bitmap icon = BitmapUtils.loadBitmapWithDefault(context, item.getRoom(), item.getStatusText(), "_common.png");
            this.showNotification(icon, item.getTypeName(), R.string.module_factory_mode_message, MessageType.WARNING);
        }
    }

    private void showLocationDialog() {
        // A new dialog is built only when none is showing. With dialogShown already true, it is
        // created but never shown.
        if (this.dialog == null || !this.dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getActivity());
            builder.setMessage(this.view.getActivity().getString(R.string.location_dialog_message));
            builder.setCancelable(false);
            builder.setPositiveButton(this.view.getActivity().getString(R.string.location_dialog_settings), this::onOpenLocationSettings);
            builder.setNegativeButton(this.view.getActivity().getString(R.string.location_dialog_cancel), this::onDismissDialog);
            this.dialog = builder.create();
            if (!this.dialogShown) {
                this.dialog.show();
                this.dialogShown = true;
            }
        }

    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getActivity());
        builder.setMessage(this.view.getActivity().getString(R.string.permission_dialog_message));
        // Not cancelable, so the user has to pick app settings or exit.
        builder.setCancelable(false);
        builder.setPositiveButton(this.view.getActivity().getString(R.string.permission_dialog_settings), this::onOpenAppSettings);
        builder.setNegativeButton(this.view.getActivity().getString(R.string.permission_dialog_exit), this::onExitApp);
        builder.show();
    }

    /**
     * Called for each item resolved from the getState stream, always with the access refused
     * message.
     */
    private void showWarning(ViewState item) {
        Activity context = this.view.getActivity();
        Bitmap icon = BitmapUtils.loadBitmapWithDefault(context, item.getRoom(), item.getStatusText(), "_common.png");
        this.showNotification(icon, item.getTypeName(), R.string.module_access_refused_message, MessageType.WARNING);
    }

    /**
     * Sorts in place and returns the same list; for any sortOrder other than ALPHABETICAL the
     * switch has no case, and the reload order stays.
     */
    private List sortItems(List items) {
        switch (this.sortOrder) {
            case ALPHABETICAL:
                Collections.sort(items, (a, b) -> {
                    return compareByName((ViewState)a, (ViewState)b);
                });
        }

        return items;
    }

    /**
     * Builds a new list in the same order, putting item in place of every entry with the same key.
     * If no key matches, the old entries are republished unchanged. Lists handed to the view
     * earlier are not modified.
     */
    private void replaceItem(ViewState item) {
        List updated = new ArrayList();
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            ViewState current = (ViewState)iterator.next();
            if (current.getIconName().equals(item.getIconName())) {
                updated.add(item);
            } else {
                updated.add(current);
            }
        }

        this.view.publish(new PowerOrChannels(updated));
        this.items = updated;
    }

    /**
     * Error path of every command: one long vibration; the throwable itself is not inspected.
     */
    private void hideLoader(Throwable error) {
        if (this.loader != null) {
            this.loader.vibrateLong();
        }

    }

    private void showLoader() {
        if (this.loader != null) {
            this.loader.vibrateShort();
        }

    }

    /**
     * Same steps as setEnabledState. refreshDevices runs last and empties the list, so each switch
     * starts the view from an empty list.
     */
    private void applyEnabled(boolean enabled) {
        this.enabled = enabled;
        this.deviceManager.switchManager(this.enabled);
        this.view.setEnabled(this.enabled);
        this.refreshDevices();
    }

    /**
     * Takes at most one step per call. On API 31 and later, it first opens the exact alarm
     * settings screen if exact alarms are not allowed; otherwise it requests Bluetooth connect and
     * scan under code 2 if connect is not granted. Below 31, it requests both location permissions
     * under code 1 if either is missing, and shows the location dialog if both are granted but GPS
     * is off. A checkSelfPermission result of 0 is PERMISSION_GRANTED.
     */
    private void requestPermissions() {
        AlarmManager alarmManager = (AlarmManager) ContextCompat.getSystemService(this.view.getActivity(), AlarmManager.class);
        boolean canScheduleExactAlarms;
        if (Build.VERSION.SDK_INT >= 31 && alarmManager != null) {
            canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
        } else {
            // Below API 31, or when no AlarmManager is returned, exact alarms count as allowed, so
            // that branch never opens the alarm screen.
            canScheduleExactAlarms = true;
        }

        if (Build.VERSION.SDK_INT >= 31 && !canScheduleExactAlarms) {
            Activity activity = this.view.getActivity();
            activity.startActivity((new Intent()).setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
        } else if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this.view.getActivity(), "android.permission.BLUETOOTH_CONNECT") != 0) {
            ActivityCompat.requestPermissions(this.view.getActivity(), new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, 2);
        } else if (Build.VERSION.SDK_INT < 31) {
            if (ContextCompat.checkSelfPermission(this.view.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this.view.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
                if (!DeviceUtils.isGpsEnabled(this.view.getActivity().getApplicationContext())) {
                    this.showLocationDialog();
                }
            } else {
                ActivityCompat.requestPermissions(this.view.getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
        }

    }

    private void showLoaderOnDone() {
        if (this.loader != null) {
            this.loader.vibrateShort();
        }

    }

    private void toggleState(GateViewState item, int channelIndex) {
        GateViewState toggled = item.withWaiting(true).withChannelPowerOn(channelIndex, !item.getChannelsPowerOnList()[channelIndex]);
        this.itemCache.put(toggled.getIconName(), toggled);
        this.replaceItem(toggled);
        this.showAlertIfNeeded(toggled);
        this.showLoader();
        toggled.getModule().setChannel(channelIndex + 1, toggled.getChannelsPowerOnList()[channelIndex]).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(toggled), (ex) -> this.discardAndPublish(item, ex));
    }

    // Returns the listed item if it is newer than the device update
    private ViewState findCachedItem(DeviceModule device) {
        Iterator iterator = this.items.iterator();

        ViewState current;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            current = (ViewState)iterator.next();
        } while(!current.getIconName().equals(device.getName()) || current.getLastUpdateTime() <= device.getTimestamp());

        return current;
    }

    private ShadeViewState.MovingState toMoveAction(CalibrationState action) {
        // The calibration and moving variants of a direction map to the same MovingState; any
        // other action gives STAND_BY.
        if (action != CalibrationState.CALIBRATION_UP && action != CalibrationState.MOVING_UP) {
            return action != CalibrationState.CALIBRATION_DOWN && action != CalibrationState.MOVING_DOWN ? ShadeViewState.MovingState.STAND_BY : ShadeViewState.MovingState.DOWN;
        } else {
            return ShadeViewState.MovingState.UP;
        }
    }

    /**
     * A larger requested position means DOWN, a smaller one UP, and an equal one STAND_BY, as in
     * targetPosition (UP goes to 0, DOWN to 100).
     */
    private ShadeViewState.MovingState directionFor(ShadeViewState item, int position) {
        // For example, with the current position at 40, a request for 70 gives DOWN, a request for
        // 10 gives UP, and a request for 40 gives STAND_BY.
        if (position > item.getPosition()) {
            return ShadeViewState.MovingState.DOWN;
        } else {
            return position < item.getPosition() ? ShadeViewState.MovingState.UP : ShadeViewState.MovingState.STAND_BY;
        }
    }

    private int targetPosition(CalibrationState action) {
        // Target stored by onMoveRequested: 0 for both up actions, 100 for both down actions, and
        // -1 for anything else.
        if (action != CalibrationState.CALIBRATION_UP && action != CalibrationState.MOVING_UP) {
            return action != CalibrationState.CALIBRATION_DOWN && action != CalibrationState.MOVING_DOWN ? -1 : 100;
        } else {
            return 0;
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI points the details screen at this app's own package.
        Uri uri = Uri.fromParts("package", this.view.getActivity().getPackageName(), null);
        intent.setData(uri);
        this.view.getActivity().startActivity(intent);
    }

    private void openLocationSettings() {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.view.getActivity().startActivity(intent);
    }

    private boolean needsLocationPermission() {
        // Records that this path has run and by default clears finishOnDeny and returns true,
        // which shows the settings dialog. When shouldShowRequestPermissionRationale is true for
        // coarse location, it sets finishOnDeny and returns false instead, and onPermissionResult
        // then finishes the activity.
        this.permissionRequested = true;
        this.finishOnDeny = false;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.view.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") && ActivityCompat.shouldShowRequestPermissionRationale(this.view.getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
            this.finishOnDeny = true;
            return false;
        } else {
            return true;
        }
    }

    private Completable buildTemperatureCommand(PowerModule module, int targetTemp, boolean keepWarm) {
        // Three cases: MIN_TEMPERATURE puts the boiler in STB, MAX_TEMPERATURE boils, and any
        // other value heats to that setpoint. In the last two cases keepWarm picks the keep
        // variant.
        if (targetTemp == KettleViewState.MIN_TEMPERATURE) {
            return module.setBoilerState(BoilerState.STB);
        } else {
            return targetTemp == KettleViewState.MAX_TEMPERATURE ? module.setBoilerState(keepWarm ? BoilerState.HEATING_TO_BOIL_KEEP : BoilerState.HEATING_TO_BOIL) : module.heatTo(keepWarm ? BoilerState.HEATING_TO_SETPOINT_KEEP : BoilerState.HEATING_TO_SETPOINT, targetTemp);
        }
    }

    /**
     * setBulbColor pairs this with discardAndPublish(BulbRgbViewState); toggleBulb uses the 2
     * variants below.
     */
    private void revertAndPublish(BulbRgbViewState bulbRgbViewState) {
        itemCache.remove(bulbRgbViewState.getIconName());
        replaceItem(bulbRgbViewState.withWaiting(false));
    }

    private void discardAndPublish(BulbRgbViewState bulbRgbViewState, Throwable throwable) {
        itemCache.remove(bulbRgbViewState.getIconName());
        replaceItem(bulbRgbViewState);
    }

    private void revertAndPublish2(BulbRgbViewState bulbRgbViewState) {
        itemCache.remove(bulbRgbViewState.getIconName());
        replaceItem(bulbRgbViewState.withWaiting(false));
    }

    private void discardAndPublish2(BulbRgbViewState bulbRgbViewState, Throwable throwable) {
        itemCache.remove(bulbRgbViewState.getIconName());
        replaceItem(bulbRgbViewState);
    }

    /**
     * Success handler of refreshDevices' one-shot reload; the list it receives is not used.
     */
    private static void ignoreItems(List items) {
    }

    private void publishEmptyIfNone(Throwable error) {
        // On a reload error or timeout, it publishes an empty list only when nothing is shown, so
        // a list that did arrive is not wiped.
        if (this.items == null || this.items.size() == 0) {
            this.view.publish(new PowerOrChannels(new ArrayList()));
        }

    }

    /**
     * Completion and error pair for the GateViewState toggleState.
     */
    private void revertAndPublish(GateViewState gateViewState) {
        itemCache.remove(gateViewState.getIconName());
        replaceItem(gateViewState.withWaiting(false));
    }

    private void discardAndPublish(GateViewState gateViewState, Throwable throwable) {
        itemCache.remove(gateViewState.getIconName());
        replaceItem(gateViewState);
    }

    /**
     * Completion and error pair for setKettleTemperature.
     */
    private void revertAndPublish(KettleViewState item) {
        itemCache.remove(item.getIconName());
        replaceItem(item.withWaiting(false));
    }

    private void discardAndPublish(KettleViewState item, Throwable throwable) {
        itemCache.remove(item.getIconName());
        replaceItem(item);
    }

    /**
     * toggleLight pairs revertAndPublish2 with discardAndPublish(LightViewState); setLightness
     * pairs this method with discardAndPublish2.
     */
    private void revertAndPublish(LightViewState lightViewState) {
        itemCache.remove(lightViewState.getIconName());
        replaceItem(lightViewState.withWaiting(false));
    }

    private void discardAndPublish2(LightViewState lightViewState, Throwable throwable) {
        itemCache.remove(lightViewState.getIconName());
        replaceItem(lightViewState);
    }

    private void revertAndPublish2(LightViewState lightViewState) {
        itemCache.remove(lightViewState.getIconName());
        replaceItem(lightViewState.withWaiting(false));
    }

    @Override
    public void onPositionSelected(ShadeViewState item, int position) {
        // The direction comes from comparing the requested position with the current one, and the
        // requested position becomes the target itself.
        ShadeViewState.MovingState direction = this.directionFor(item, position);
        ShadeViewState prepared = item.withWaiting(true).withMovingState(direction).withTargetPosition(position);
        this.itemCache.put(prepared.getIconName(), prepared);
        this.replaceItem(prepared);
        this.showAlertIfNeeded(prepared);
        this.showLoader();
        prepared.getModule().moveTo(position).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(prepared), (ex) -> this.discardAndPublish(item, ex));
    }

    @Override
    public void release() {
        // Expects startObserving to have run, since the three subscriptions are assigned only
        // there. Command subscriptions are not tracked, so their callbacks can still arrive;
        // loader is nulled here, so those callbacks give no haptics.
        this.deviceManager.stop();
        this.listSubscription.dispose();
        this.stateSubscription.dispose();
        this.sensorSubscription.dispose();
        this.itemCache.clear();
        this.broadcastWidgetUpdate();
        this.loader = null;
    }

    @Override
    public void refreshDevices() {
        // Empties the list, then publishes a PowerOrChannels built from Boolean.TRUE before asking
        // the manager to refresh.
        this.items = new ArrayList();
        this.view.publish(new PowerOrChannels(this.items));
        this.view.publish(new PowerOrChannels(Boolean.TRUE));
        this.deviceManager.refresh();
        // This extra reload skips emissions in its first 100 ms, takes one, and fails if none
        // comes within 10 s; only the failure is acted on.
        this.deviceManager.reload().skip(100L, TimeUnit.MILLISECONDS).take(1L).timeout(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((items) -> {
            ignoreItems((List) items);
        }, (error) -> {
            this.publishEmptyIfNone(error);
        });
    }

    @Override
    public void disableIfEnabled() {
        // Acts only while enabled, so calling it on a disabled presenter does not trigger a
        // refresh.
        if (this.enabled) {
            this.applyEnabled(false);
        }

    }

    @Override
    public void setLightness(LightViewState item, int value) {
        // Changing lightness also marks the light as on, and the module receives the copy's
        // lightness value.
        LightViewState changed = item.withWaiting(true).withLightness(value).withPowerOn(true);
        this.itemCache.put(changed.getIconName(), changed);
        this.replaceItem(changed);
        this.showAlertIfNeeded(changed);
        this.showLoader();
        changed.getModule().setBrightness(changed.getLightness()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(changed), (ex) -> this.discardAndPublish2(item, ex));
    }

    @Override
    public void toggleBulb(BulbRgbViewState bulbRgbViewState) {
        // Flips the bulb's power; completion and error go through the 2 variants for
        // BulbRgbViewState.
        BulbRgbViewState toggled = bulbRgbViewState.withWaiting(true).withPowerOn(!bulbRgbViewState.isPowerOn());
        this.itemCache.put(toggled.getIconName(), toggled);
        this.replaceItem(toggled);
        this.showAlertIfNeeded(toggled);
        this.showLoader();
        toggled.getModule().setPower(toggled.isPowerOn()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish2(toggled), (ex) -> this.discardAndPublish2(bulbRgbViewState, ex));
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // Unlike disableIfEnabled and the onClick path, it switches and refreshes even when the
        // flag already has this value.
        this.enabled = enabled;
        this.deviceManager.switchManager(this.enabled);
        this.view.setEnabled(this.enabled);
        this.refreshDevices();
    }

    @Override
    public void togglePlug(PlugViewState item) {
        // Flips plug power and sends the copy's new state; an error restores the original item.
        PlugViewState toggled = item.withWaiting(true).withPowerOn(!item.isPowerOn());
        this.itemCache.put(toggled.getIconName(), toggled);
        this.replaceItem(toggled);
        this.showAlertIfNeeded(toggled);
        this.showLoader();
        toggled.getModule().setPower(toggled.isPowerOn()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(toggled), (ex) -> this.discardAndPublish(item, ex));
    }

    @Override
    public void onMoveRequested(ShadeViewState item, CalibrationState action) {
        // For example, MOVING_UP marks the shade UP with target 0, while an action that is neither
        // up nor down gives STAND_BY with target -1.
        ShadeViewState.MovingState direction = this.toMoveAction(action);
        ShadeViewState prepared = item.withWaiting(true).withMovingState(direction).withTargetPosition(this.targetPosition(action));
        this.itemCache.put(prepared.getIconName(), prepared);
        this.replaceItem(prepared);
        this.showAlertIfNeeded(prepared);
        this.showLoader();
        prepared.getModule().setCalibrationState(action).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish2(prepared), (ex) -> this.discardAndPublish2(item, ex));
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, and an empty array counts as denied. For code 1, a
        // grant refreshes or asks for GPS; the first denial goes through needsLocationPermission,
        // and later denials finish the activity only when finishOnDeny is set. Code 2 handles
        // Bluetooth, and code 3 does nothing when granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                if (DeviceUtils.isGpsEnabled(this.view.getActivity().getApplicationContext())) {
                    this.refreshDevices();
                } else {
                    this.showLocationDialog();
                }
            } else if (!this.permissionRequested && this.needsLocationPermission()) {
                this.showSettingsDialog();
            } else if (this.finishOnDeny) {
                this.view.getActivity().finish();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.refreshDevices();
            } else if (this.finishOnDeny) {
                this.view.getActivity().finish();
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                ;
            } else if (this.finishOnDeny) {
                this.view.getActivity().finish();
            }
        }

    }

    @Override
    public void setKettleTemperature(KettleViewState item, int temperature, boolean keepWarm) {
        // The copy counts as on for any temperature above MIN_TEMPERATURE, so picking the minimum
        // shows the kettle off and sends STB.
        KettleViewState next = item.withWaiting(true).withPowerOn(temperature > KettleViewState.MIN_TEMPERATURE).withTargetTemp(temperature).withKeepingTemp(keepWarm);
        this.itemCache.put(next.getIconName(), next);
        this.replaceItem(next);
        this.showAlertIfNeeded(next);
        this.showLoader();
        this.buildTemperatureCommand(next.getModule(), temperature, keepWarm).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(next), (ex) -> this.discardAndPublish(item, ex));
    }

    @Override
    public void setBulbColor(BulbRgbViewState item, double[] color) {
        // color needs at least three components. They are sent as three separate arguments, while
        // the copy keeps the array as given and marks the bulb on.
        BulbRgbViewState changed = item.withWaiting(true).withColor(color).withPowerOn(true);
        this.itemCache.put(changed.getIconName(), changed);
        this.replaceItem(changed);
        this.showAlertIfNeeded(changed);
        this.showLoader();
        changed.getModule().setColor(color[0], color[1], color[2]).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish(changed), (ex) -> this.discardAndPublish(item, ex));
    }

    @Override
    public void startObserving() {
        // Call this once before release. Permissions are requested first, and each subscription
        // replaces the field it is stored in.
        this.requestPermissions();
        // Resolution and sorting run before the hop to the main thread; only publishing happens on
        // it.
        this.listSubscription = this.deviceManager.reload().map((items) -> {
            return this.resolveItems((List) items);
        }).map((items) -> {
            return this.sortItems((List) items);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((items) -> {
            this.publishItems((List) items);
        });
        // Single-device updates go through the same resolution, so a pending command's item takes
        // precedence over the reported device state; a device with no item is skipped.
        this.stateSubscription = this.deviceManager.observeDevices().flatMapMaybe((item) -> {
            return Maybe.fromCallable(() -> this.resolveItem((DeviceModule) item));
        }).filter((item) -> {
            // Only results that differ from the listed entry go on to replaceItem.
            return this.isStaleChange((ViewState) item);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((item) -> {
            this.replaceItem((ViewState) item);
        });
        // Every device on this stream that resolves to an item raises the access refused warning.
        // A null from resolveItem makes the Maybe empty, so no warning is shown.
        this.sensorSubscription = this.deviceManager.getState().flatMapMaybe((item) -> {
            return Maybe.fromCallable(() -> this.resolveItem((DeviceModule) item));
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((item) -> {
            this.showWarning((ViewState) item);
        });
        // Haptics are taken last, so command feedback stays silent until this line has run.
        this.loader = ProxiApplication.getInstance().getHaptics();
    }

    @Override
    public void toggleLight(LightViewState item) {
        // Flips light power. Completion uses revertAndPublish2, and an error restores the original
        // item through discardAndPublish.
        LightViewState toggled = item.withWaiting(true).withPowerOn(!item.isPowerOn());
        this.itemCache.put(toggled.getIconName(), toggled);
        this.replaceItem(toggled);
        this.showAlertIfNeeded(toggled);
        this.showLoader();
        toggled.getModule().setPower(toggled.isPowerOn()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.showLoaderOnDone();
        }).doOnError((error) -> {
            this.hideLoader(error);
        }).subscribe(() -> this.revertAndPublish2(toggled), (ex) -> this.discardAndPublish(item, ex));
    }

    @Override
    public void onPowerToggled(MultiChannelViewState item, int channelIndex) {
        // GateViewState is checked first; a MultiChannelViewState that matches neither type is
        // ignored.
        if (item instanceof GateViewState) {
            this.toggleState((GateViewState)item, channelIndex);
        } else if (item instanceof PowerViewState) {
            this.toggleState((PowerViewState)item, channelIndex);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_notification_about:
                AboutAppNavigation.open(this.view.getActivity());
                break;
            case R.id.item_notification_time:
                // This button only turns the presenter on; when it is already enabled, nothing
                // happens.
                if (!this.enabled) {
                    this.applyEnabled(true);
                }
                break;
            case R.id.item_demomode:
                WizardLauncher.openWizard(this.view.getActivity(), false, true);
                break;
            case R.id.item_notification_settings:
                InstructionMenuNavigation.open(this.view.getActivity());
                break;
            case R.id.item_privacy_policy:
                SettingsMenuNavigation.open(this.view.getActivity());
        }

    }

    @Override
    public void onItemSettingsClicked(String address) {
        // Opens factory setup for the address; unlike onItemClicked, the enabled flag is not
        // passed.
        FactorySetupNavigation.open(this.view.getActivity(), address);
    }
}
