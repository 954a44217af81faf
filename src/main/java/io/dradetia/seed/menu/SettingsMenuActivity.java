/*
 * Lets the user pick the night-mode theme, the widget update interval and vibration, and opens the
 * hidden-devices screen. onCreate binds the views, shows the stored values from ProxiPreferences,
 * and only then attaches the listeners. Each listener writes its choice to ProxiPreferences at
 * once, and the theme and interval listeners also act on it. Radio button ids are matched to
 * stored values through parallel arrays, where the same index links a button to its value.
 */
package io.dradetia.seed.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import io.dradetia.seed.R;
import io.dradetia.seed.menu.subMenu.HiddenDevicesActivity;
import io.dradetia.seed.ui.view.MenuItemView;
import io.dradetia.seed.widget.ModuleAppWidgetProvider;

import app.navigation.ProxiPreferences;
import app.navigation.StatusBarStyler;

/**
 * App settings: theme type, vibration and the widget update interval, plus the way to the hidden
 * devices. Each choice is stored as soon as it is made.
 */
public class SettingsMenuActivity extends AppCompatActivity {

    /**
     * THEME_IDS[i] and THEME_TYPES[i] belong together, so both arrays must keep the same order and
     * length.
     */
    private static final int[] THEME_IDS = {R.id.theme_light, R.id.theme_dark, R.id.theme_system};
    private static final int[] THEME_TYPES = {
            AppCompatDelegate.MODE_NIGHT_NO,
            AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    };

    private static final int[] INTERVAL_IDS = {R.id.interval_5, R.id.interval_15, R.id.interval_30, R.id.interval_60};
    /**
     * Milliseconds per interval button, parallel to INTERVAL_IDS; for example, the second button
     * stands for 15 x 60000 = 900000 ms.
     */
    private static final long[] INTERVALS_MS = {5 * 60000L, 15 * 60000L, 30 * 60000L, 60 * 60000L};

    private RadioGroup themeGroup;
    private RadioGroup intervalGroup;
    private SwitchCompat vibrationSwitch;
    private MenuItemView hiddenDevicesItem;

    /**
     * Linear search that returns the first index holding value, or -1 when it is absent, which
     * every caller treats as no match.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        themeGroup = findViewById(R.id.theme_group);
        intervalGroup = findViewById(R.id.interval_group);
        vibrationSwitch = findViewById(R.id.vibration_switch);
        hiddenDevicesItem = findViewById(R.id.hidden_devices_item);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_title);
        }
    }

    /**
     * Shows the stored values. A theme type of 0 (none chosen yet) shows as light, which is what
     * the start screen applies for it.
     */
    private void showValues() {
        int themeType = ProxiPreferences.getThemeType(getApplicationContext());
        int themeIndex = indexOf(THEME_TYPES, themeType == 0 ? AppCompatDelegate.MODE_NIGHT_NO : themeType);
        if (themeIndex >= 0) {
            themeGroup.check(THEME_IDS[themeIndex]);
        }

        long interval = ProxiPreferences.getWidgetUpdateInterval(getApplicationContext());
        // A stored interval equal to none of the four values checks no button and leaves the group
        // empty.
        for (int i = 0; i < INTERVALS_MS.length; i++) {
            if (INTERVALS_MS[i] == interval) {
                intervalGroup.check(INTERVAL_IDS[i]);
            }
        }

        vibrationSwitch.setChecked(ProxiPreferences.isVibrationEnabled(getApplicationContext()));
        hiddenDevicesItem.setTitle(getString(R.string.hidden_devices));
    }

    private void onThemeChecked(RadioGroup group, int checkedId) {
        int index = indexOf(THEME_IDS, checkedId);
        // A RadioGroup reports -1 when its check is cleared; that id and any unknown id are
        // ignored, so nothing is stored.
        if (index < 0) {
            return;
        }
        ProxiPreferences.setThemeType(getApplicationContext(), THEME_TYPES[index]);
        // Besides being stored for later starts, the mode is handed to AppCompat now, so the
        // change shows without restarting the app.
        AppCompatDelegate.setDefaultNightMode(THEME_TYPES[index]);
    }

    /**
     * The widget provider reschedules its updates with the new interval.
     */
    private void onIntervalChecked(RadioGroup group, int checkedId) {
        int index = indexOf(INTERVAL_IDS, checkedId);
        if (index < 0) {
            return;
        }
        ProxiPreferences.setWidgetUpdateInterval(getApplicationContext(), INTERVALS_MS[index]);
        // An explicit broadcast to the provider class, sent only after the new interval has been
        // stored.
        Intent intent = new Intent(this, ModuleAppWidgetProvider.class);
        intent.setAction(ModuleAppWidgetProvider.Companion.getActionChangeUpdateInterval());
        sendBroadcast(intent);
    }

    private void onVibrationChanged(CompoundButton button, boolean checked) {
        ProxiPreferences.setVibrationEnabled(getApplicationContext(), checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);
        bindViews();
        // The stored values are shown before the listeners are set, so showing them stores nothing.
        showValues();
        themeGroup.setOnCheckedChangeListener(this::onThemeChecked);
        intervalGroup.setOnCheckedChangeListener(this::onIntervalChecked);
        vibrationSwitch.setOnCheckedChangeListener(this::onVibrationChanged);
        // Each tap opens a new HiddenDevicesActivity on top of this screen.
        hiddenDevicesItem.setOnClickListener(v -> startActivity(new Intent(this, HiddenDevicesActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as a back press and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
