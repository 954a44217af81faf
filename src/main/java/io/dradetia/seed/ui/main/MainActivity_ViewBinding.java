/*
 * Binds MainActivity's view fields to views under the given root and routes five drawer items to
 * onClickMenuItem. Each lookup names the field or method it serves in its description string, so a
 * missing view or a wrong type fails with that name. Views that get click listeners are kept in
 * their own fields so unbind can detach the listeners again. unbind may be called once: it clears
 * the activity's fields and the listeners, and a second call throws.
 */
package io.dradetia.seed.ui.main;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.google.android.material.navigation.NavigationView;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.MenuItemView;
import io.dradetia.seed.ui.view.NotificationAlertView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private MainActivity mTarget;

  /**
   * Views holding click listeners, kept only so unbind can remove them.
   */
  private View mDemoMenuItemView;
  private View mManualMenuItemView;
  private View mWizardView;
  private View mAboutView;
  private View mSettingsView;

  public MainActivity_ViewBinding(final MainActivity target, View view) {
    mTarget = target;

    target.mToolbar =
        Utils.findRequiredViewAsType(view, R.id.search_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawer =
        Utils.findRequiredViewAsType(view, R.id.notification_drawer, "field 'mDrawer'", DrawerLayout.class);
    target.mNavView =
        Utils.findRequiredViewAsType(view, R.id.main_vertical_nav, "field 'mNavView'", NavigationView.class);
    target.mRecyclerView =
        Utils.findRequiredViewAsType(view, R.id.notification_recycler, "field 'mRecyclerView'",
            RecyclerView.class);
    target.mSwipeRefreshLayout =
        Utils.findRequiredViewAsType(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'",
            SwipeRefreshLayout.class);
    target.mNotificationAlertView =
        Utils.findRequiredViewAsType(view, R.id.notification_alert, "field 'mNotificationAlertView'",
            NotificationAlertView.class);
    target.mEmptyState =
        Utils.findRequiredViewAsType(view, R.id.empty_list, "field 'mEmptyState'", LinearLayout.class);
    target.mToolbarTitle =
        Utils.findRequiredViewAsType(view, R.id.title_text, "field 'mToolbarTitle'", TextView.class);

    // Reused for each clickable view in turn.
    View view1;

    // This view is both a bound field and a click source, hence the combined description.
    view1 = Utils.findRequiredView(view, R.id.item_notification_time,
        "field 'mDemoMenuItem' and method 'onClickMenuItem'");
    target.mDemoMenuItem =
        Utils.castView(view1, R.id.item_notification_time, "field 'mDemoMenuItem'", MenuItemView.class);
    mDemoMenuItemView = view1;
    // Each click arrives as onSafeClick and is passed to the activity together with the clicked
    // view.
    view1.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        target.onClickMenuItem(v);
      }
    });

    view1 = Utils.findRequiredView(view, R.id.item_notification_settings,
        "field 'mManualMenuItem' and method 'onClickMenuItem'");
    target.mManualMenuItem =
        Utils.castView(view1, R.id.item_notification_settings, "field 'mManualMenuItem'",
            MenuItemView.class);
    mManualMenuItemView = view1;
    view1.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        target.onClickMenuItem(v);
      }
    });

    // A click-only view with no activity field, held as mWizardView.
    view1 = Utils.findRequiredView(view, R.id.item_demomode, "method 'onClickMenuItem'");
    mWizardView = view1;
    view1.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        target.onClickMenuItem(v);
      }
    });

    view1 = Utils.findRequiredView(view, R.id.item_notification_about, "method 'onClickMenuItem'");
    mAboutView = view1;
    view1.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        target.onClickMenuItem(v);
      }
    });

    // Also click-only, held as mSettingsView.
    view1 = Utils.findRequiredView(view, R.id.item_privacy_policy, "method 'onClickMenuItem'");
    mSettingsView = view1;
    view1.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        target.onClickMenuItem(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are released, so any later unbind call throws above.
    mTarget = null;

    target.mToolbar = null;
    target.mDrawer = null;
    target.mNavView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNotificationAlertView = null;
    target.mEmptyState = null;
    target.mToolbarTitle = null;
    target.mDemoMenuItem = null;
    target.mManualMenuItem = null;

    // The anonymous listeners capture the activity, so removing them stops the views from holding
    // it after unbind.
    mDemoMenuItemView.setOnClickListener(null);
    mDemoMenuItemView = null;
    mManualMenuItemView.setOnClickListener(null);
    mManualMenuItemView = null;
    mWizardView.setOnClickListener(null);
    mWizardView = null;
    mAboutView.setOnClickListener(null);
    mAboutView = null;
    mSettingsView.setOnClickListener(null);
    mSettingsView = null;
  }
}
