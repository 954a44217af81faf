/*
 * Shows a static instructions layout under a toolbar whose up arrow closes the screen. onCreate
 * inflates the layout, applies the edge-to-edge styling to the root view, then installs the
 * toolbar as the action bar with up navigation and the instructions title.
 */
package io.dradetia.seed.menu;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.dradetia.seed.R;

import app.navigation.StatusBarStyler;

/**
 * Instructions screen: a short text on using the app.
 */
public class InstructionMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_menu);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.instruction_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press, so
        // the screen closes as it does with the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
