/*
 * Shows the hidden-devices screen. onCreate inflates the layout, installs its toolbar as the
 * action bar, then turns on the up arrow and sets the title from a string resource. The up arrow
 * then acts as the back button.
 */
package io.dradetia.seed.menu.subMenu;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.dradetia.seed.R;

public class HiddenDevicesActivity extends AppCompatActivity {

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Runs after setupToolbar because getSupportActionBar stays null until a toolbar has been
     * installed; with no action bar, the title is simply not set.
     */
    private void configureActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.hidden_devices));
        }
    }

    private void doNothing() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_devices);
        setupToolbar();
        configureActionBar();
        doNothing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
