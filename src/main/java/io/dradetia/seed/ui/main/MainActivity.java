/*
 * Main screen: a navigation drawer around a pull-to-refresh list of channels, driven by a
 * DevicePresenter that gets this activity as its MainView. onCreate applies the stored night mode,
 * then inflates and binds the layout and sets up window-inset handling and the toolbar. It creates
 * the presenter before the views, because the adapter and the refresh handler call into it. The
 * presenter answers through publish, showNotification and setEnabled: publish drives the spinner
 * and the empty state, and setEnabled stores demo mode and shows or hides the menu toggle.
 * Observation starts in onResume and is released in onPause.
 */
package io.dradetia.seed.ui.main;

import app.contract.ItemListener;
import app.contract.MainView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.devicecontrol.DevicePresenter;

import app.navigation.ProxiPreferences;
import app.navigation.StatusBarStyler;

import app.sharedmodule.PowerOrChannels;

import device.MessageType;

import adapter.NotificationItemAnimator;
import adapter.NotificationListAdapter;

import com.google.android.material.navigation.NavigationView;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.MenuItemView;
import io.dradetia.seed.ui.view.NotificationAlertView;

public class MainActivity extends AppCompatActivity implements MainView {

  /**
   * Typed as ItemListener, but its only assignment is the DevicePresenter made in onCreate. The
   * list adapter shares this instance, so row events and drawer clicks reach the same presenter.
   */
  private ItemListener mPresenter;
  private NotificationListAdapter mAdapter;
  /**
   * Null until onCreateOptionsMenu runs, which can happen after setEnabled; hence the null check
   * there.
   */
  private MenuItem mToggleMenuItem;
  /**
   * Remembered so the toggle item gets the right visibility even when setEnabled runs
   * before the options menu exists.
   */
  private boolean mMenuItemVisible;

  /**
   * These views are set by ButterKnife.bind in onCreate and are null before that call.
   */
  @BindView(R.id.item_notification_time)
  MenuItemView mDemoMenuItem;
  @BindView(R.id.item_notification_settings)
  MenuItemView mManualMenuItem;
  @BindView(R.id.notification_drawer)
  DrawerLayout mDrawer;
  @BindView(R.id.main_vertical_nav)
  NavigationView mNavView;
  @BindView(R.id.notification_recycler)
  RecyclerView mRecyclerView;
  @BindView(R.id.swipe_container)
  SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.notification_alert)
  NotificationAlertView mNotificationAlertView;
  @BindView(R.id.empty_list)
  LinearLayout mEmptyState;
  @BindView(R.id.search_toolbar)
  Toolbar mToolbar;
  @BindView(R.id.title_text)
  TextView mToolbarTitle;

  /**
   * Pull-to-refresh handler. The empty state is hidden while reloading, and publish shows it
   * again if the channel list comes back empty.
   */
  private void reloadContent() {
    mPresenter.refreshDevices();
    mEmptyState.setVisibility(View.GONE);
  }

  private void setupDrawer() {
    ActionBarDrawerToggle drawerToggle =
        new ActionBarDrawerToggle(this, mDrawer, mToolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    mDrawer.addDrawerListener(drawerToggle);
    // Matches the drawer icon to the drawer's current open or closed state.
    drawerToggle.syncState();
    drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.drawer_arrow));
    // In onCreate this runs after setSupportActionBar, so the bar exists. The bar's own title is
    // hidden and the app name goes into the custom title view instead.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      mToolbarTitle.setText(getString(R.string.app_name));
      mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white50));
    }
  }

  private void setupViews() {
    setupDrawer();
    mSwipeRefreshLayout.setOnRefreshListener(this::reloadContent);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.setItemAnimator(new NotificationItemAnimator());
    // The adapter is given the presenter, so mPresenter must already be assigned when this runs.
    mAdapter = new NotificationListAdapter(mPresenter);
    mRecyclerView.setAdapter(mAdapter);
  }

  @Override
  public Activity getActivity() {
    // Exposes the activity to the presenter through MainView.
    return this;
  }

  @OnClick({
      R.id.item_demomode, R.id.item_notification_time,
      R.id.item_notification_settings, R.id.item_notification_about,
      R.id.item_privacy_policy
  })
  public void onClickMenuItem(View v) {
    // The drawer closes with animation first, and the presenter then receives the clicked view
    // itself.
    mDrawer.closeDrawer(GravityCompat.START, true);
    mPresenter.onClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // a stored theme of 0 means none was chosen yet, so default to MODE_NIGHT_NO
    int theme = ProxiPreferences.getThemeType(getApplicationContext());
    if (theme == 0) {
      ProxiPreferences.setThemeType(getApplicationContext(), AppCompatDelegate.MODE_NIGHT_NO);
      // The default is both stored and applied, so later launches take the else branch.
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    } else {
      // The stored value is passed on unchanged, so it must be one of the AppCompatDelegate
      // night-mode constants.
      AppCompatDelegate.setDefaultNightMode(theme);
    }

    // Night mode is settled before the layout is inflated.
    setContentView(R.layout.activity_main);
    StatusBarStyler.setupEdgeToEdge(this, R.id.notification_drawer);
    // Binding needs the inflated layout, so it must follow setContentView.
    ButterKnife.bind(this);

    // Returning the insets untouched leaves the drawer itself unpadded, while its children, such
    // as the app bar and the navigation view below, still receive the insets.
    ViewCompat.setOnApplyWindowInsetsListener(mDrawer, new OnApplyWindowInsetsListener() {
      @Override public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return insets; // no padding for the drawer
      }
    });

    // The app bar is padded on all four sides by the Type.systemBars() insets. The same insets are
    // returned, so other views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.search_appbar), new OnApplyWindowInsetsListener() {
      @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        view.setPadding(
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        return insets;
      }
    });

    // The navigation view takes the left, top and bottom system-bar insets but keeps a right
    // padding of 0. Insets of left 10, top 63, right 10 and bottom 42 give padding 10, 63, 0, 42.
    ViewCompat.setOnApplyWindowInsetsListener(mNavView, new OnApplyWindowInsetsListener() {
      @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        view.setPadding(
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
            0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        return insets;
      }
    });

    mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white50));
    // Must come before setupViews, whose drawer toggle and title setup use this toolbar as the
    // action bar.
    setSupportActionBar(mToolbar);

    // Created before setupViews, which hands it to the adapter and the refresh listener.
    mPresenter = new DevicePresenter(this);

    setupViews();

    // The stored demo-mode flag is handed to the presenter before the first refresh.
    mPresenter.setEnabledState(ProxiPreferences.isDemoMode(getApplicationContext()));
    mPresenter.refreshDevices();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    mToggleMenuItem = menu.findItem(R.id.menu_toggle);
    // Applies the visibility recorded by any setEnabled call made before the menu existed.
    mToggleMenuItem.setVisible(mMenuItemVisible);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_toggle) {
      // The toggle only asks the presenter to disable; the event still goes on to the superclass.
      mPresenter.disableIfEnabled();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with startObserving in onResume, so the presenter observes only while the activity is
    // resumed.
    mPresenter.release();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The superclass is not called; the presenter alone handles the result.
    mPresenter.onPermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPresenter.startObserving();
  }

  @Override
  public void showNotification(Bitmap icon, String title, int messageRes,
                                  MessageType type) {
    // The chained show call displays what showWithBitmap returns.
    mNotificationAlertView.showWithBitmap(icon, title, messageRes, type).show();
  }

  @Override
  public void publish(PowerOrChannels data) {
    // The spinner mirrors the power flag: true keeps it spinning and false stops it, including a
    // spinner started by a pull.
    if (data.getPowerOn()) {
      mSwipeRefreshLayout.setRefreshing(true);
    } else {
      mSwipeRefreshLayout.setRefreshing(false);
    }
    // A null channel list leaves the list and the empty state as they are. With three channels the
    // empty state is hidden and the adapter gets all three; with none, the empty state shows and
    // the adapter gets the empty list.
    if (data.getChannels() != null) {
      mEmptyState.setVisibility((!data.getChannels().isEmpty()) ? View.GONE : View.VISIBLE);
      mAdapter.setItems(data.getChannels());
    }
  }

  @Override
  public void setEnabled(boolean isEnabled) {
    // The flag is stored first so it persists. It is also kept in mMenuItemVisible for a menu that
    // may not exist yet.
    ProxiPreferences.setDemoMode(getApplicationContext(), isEnabled);
    mMenuItemVisible = isEnabled;
    if (mToggleMenuItem != null) {
      mToggleMenuItem.setVisible(isEnabled);
    }
  }
}
