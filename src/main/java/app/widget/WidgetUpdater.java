/*
 * Pushes the state of one device module to a home-screen widget built from the
 * widget_provider_small layout. updateViews draws the full view: an icon from ModuleIconRenderer,
 * its opacity, the channel name and a click broadcast carrying the widget id and state. It then
 * replaces the widget's views. partiallyUpdateViews changes only the icon's opacity and relies on
 * a layout already pushed by a full update. updateModuleView reads the module's current state
 * before running the full update.
 */
package app.widget;

import app.module.DeviceModule;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import io.dradetia.seed.R;
import io.dradetia.seed.widget.ModuleAppWidgetProvider;

import org.jetbrains.annotations.NotNull;

public final class WidgetUpdater {
    public static final WidgetUpdater instance = new WidgetUpdater();
    private static final String tag = "widget." + WidgetUpdater.class.getSimpleName();
    /**
     * ImageView method that RemoteViews calls by name to set the icon's opacity.
     */
    private final static String setImageAlphaMethod = "setImageAlpha";
    /**
     * Full opacity is 255; alphaOff, 127, draws the icon at roughly half opacity.
     */
    private final static int alphaOn = 0xFF;
    private final static int alphaOff = 0x7F;

    private WidgetUpdater() {

    }

    private final int getAlpha(boolean state) {
        if (state) {
            return alphaOn;
        } else {
            return alphaOff;
        }
    }

    /**
     * The broadcast goes explicitly to providerClass with the action, the widget id under the key
     * appWidgetId and the state under the provider's current-state key.
     */
    private final PendingIntent createPendingIntent(Context context, String broadcastAction, int widgetId, boolean state,
                                                    Class<?> providerClass) {
        Intent intent = new Intent(context, providerClass);
        intent.setAction(broadcastAction);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra(ModuleAppWidgetProvider.Companion.getKeyCurrentState(), state);

        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there; older versions take only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // widgetId as request code keeps one PendingIntent per widget, and FLAG_UPDATE_CURRENT
            // replaces its extras so a click delivers the latest state.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            return pendingIntent;

        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public final void partiallyUpdateViews(@NotNull Context context, int widgetId, boolean on) {
        Log.d(tag, "partially update views");

        // Only the alpha is set here. The icon bitmap, text and click intent from the last full
        // update stay in place.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_provider_small);
        remoteViews.setInt(R.id.widget_img, setImageAlphaMethod, getAlpha(on));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // partiallyUpdateAppWidget merges this change into the views already shown, so an earlier
        // full update through updateViews must have happened.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    public final void updateModuleView(
            @NotNull DeviceModule module,
            int position,
            int widgetId,
            @NotNull Context context,
            @NotNull String intentAction,
            @NotNull Class<?> providerClass) {
        // The module's current state picks the on or common icon and goes into the click intent.
        // Passing true as opaque always draws it at full opacity.
        boolean state = ModuleIconRenderer.instance.isOn(module, position);
        Log.d(tag, "update view for: " + module.getLabel() + ", state: " + state);
        updateViews(module, position, widgetId, context, state, true, intentAction, providerClass);
    }

    /**
     * Method for updating views with concrete image, text and channel.
     *
     * @param module that we should update
     * @param position channel
     * @param widgetId id of widget
     * @param context context
     */
    public final void updateViews(
            @NotNull DeviceModule module,
            int position,
            int widgetId,
            @NotNull Context context,
            boolean on,
            boolean opaque,
            @NotNull String intentAction,
            @NotNull Class<?> providerClass) {
        Log.d(tag, "update views");

        // A full update replaces the whole widget, so every view the layout needs is set again
        // here.
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_provider_small
        );
        remoteViews.setImageViewBitmap(
                R.id.widget_img,
                ModuleIconRenderer.instance.createModuleIcon(context, module, position, on));
        // opaque only controls opacity. The icon variant and the click-intent extra come from on.
        remoteViews.setInt(R.id.widget_img, setImageAlphaMethod, getAlpha(opaque));

        remoteViews.setTextViewText(R.id.widget_txt,
                ModuleIconRenderer.instance.getChannelName(context, module, position));
        // on is stored in the click intent so the provider receives the state shown when the view
        // was drawn.
        PendingIntent updatePendingIntent = createPendingIntent(
                context,
                intentAction,
                widgetId,
                on,
                providerClass);
        remoteViews.setOnClickPendingIntent(R.id.widget_img, updatePendingIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // updateAppWidget replaces the widget's views with this RemoteViews.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

}
