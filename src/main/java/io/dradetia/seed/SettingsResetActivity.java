/*
 * Reset screen for one device. It reads the device id and name from the intent and shows the name
 * as the toolbar title. When the reset button is clicked, clickReset opens the factory reset
 * screen with both values. ButterKnife wires the button, and the toolbar's up item acts as back.
 */
package io.dradetia.seed;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.navigation.FactoryResetNavigation;
import app.navigation.SettingsResetLauncher;
import app.navigation.StatusBarStyler;

public class SettingsResetActivity extends AppCompatActivity {
    private String moduleId;
    private String moduleName;
    private TextView titleView;

    /**
     * Sets the toolbar title text color and installs the toolbar as the action bar, which
     * setupToolbar then configures.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.reset_toolbar);
        int textColor = ContextCompat.getColor(getApplicationContext(), R.color.word_unselected_not_saved_color);
        toolbar.setTitleTextColor(textColor);
        titleView = findViewById(R.id.reset_title);
        setSupportActionBar(toolbar);
    }

    private void readIntentExtras() {
        moduleId = getIntent().getStringExtra(SettingsResetLauncher.macAddressExtra);
        moduleName = getIntent().getStringExtra(SettingsResetLauncher.nameExtra);
    }

    /**
     * The custom title view shows the device name because the action bar's own title is turned
     * off. The title is set only when an action bar exists.
     */
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            titleView.setText(moduleName);
            int textColor = ContextCompat.getColor(getApplicationContext(), R.color.word_unselected_not_saved_color);
            titleView.setTextColor(textColor);
        }
    }

    /**
     * Called by the generated binding on a btn_reset click. It runs after onCreate, so moduleName
     * and moduleId are already read.
     */
    @OnClick
    void clickReset() {
        FactoryResetNavigation.open(this, moduleName, moduleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_settings_reset);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);
        ButterKnife.bind(this);

        bindViews();

        readIntentExtras();
        // Must follow readIntentExtras, since the title comes from moduleName.
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
