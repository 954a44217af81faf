/*
 * Shows the app's version on an about screen with an up-arrow toolbar. The version is read from
 * the package manager for the app's own package and formatted into a string resource.
 */
package io.dradetia.seed.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.dradetia.seed.R;

import app.navigation.StatusBarStyler;

/**
 * About screen: the app's name and version.
 */
public class AboutAppMenuActivity extends AppCompatActivity {

    /**
     * Looks up this app's own package. If the lookup fails with NameNotFoundException, it returns
     * null instead of throwing.
     */
    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_menu);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guards against a missing action bar. Without the check, the three calls below would
        // throw when no bar is set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.about_app_title);
        }

        TextView version = findViewById(R.id.about_version);
        // String.valueOf turns a null version into the text "null", so the version line is always
        // filled.
        version.setText(getString(R.string.about_app_version, String.valueOf(versionName())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as a back press, returning to the previous screen rather
            // than opening a parent activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
