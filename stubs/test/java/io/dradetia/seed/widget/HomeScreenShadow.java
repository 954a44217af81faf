package io.dradetia.seed.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the home screen's widget host, on top of Robolectric's ShadowAppWidgetManager:
 * it also applies partial updates to the widget's view, as Android's host merges them into the
 * shown widget (Robolectric drops them). Use with @Config(shadows = HomeScreenShadow.class).
 */
@Implements(AppWidgetManager.class)
public class HomeScreenShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
}
