/*
 * Shows why a firmware update failed, choosing between a read-error message and a general failure
 * message from a boolean extra. A close button finishes the screen, and a help button opens the
 * main navigation.
 */
package io.dradetia.seed.ota;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dradetia.seed.R;

import app.navigation.MainNavigation;
import app.navigation.OtaFailedNavigation;
import app.navigation.StatusBarStyler;

public class OtaFailedActivity extends AppCompatActivity {

    private TextView tvClose;
    private TextView tvHelp;
    private TextView tvMessage;

    public OtaFailedActivity() {}

    private void setupFindById() {
        tvClose = (TextView) findViewById(R.id.ota_failed_close);
        tvHelp = (TextView) findViewById(R.id.ota_failed_help);
        tvMessage = (TextView) findViewById(R.id.ota_failed_message);
    }

    private final View.OnClickListener closeListener = v -> {
        finish();
    };

    /**
     * Opens the main navigation without finishing this screen.
     */
    private final View.OnClickListener helpListener = v -> {
        MainNavigation.open(this, true);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota_failed);
        StatusBarStyler.setupEdgeToEdge(this, R.id.ota_body);
        setupFindById();

        // The flag defaults to false, so an intent without the extra shows the general failure
        // message.
        if (getIntent().getBooleanExtra(OtaFailedNavigation.extraReadError, false)) {
            tvMessage.setText(R.string.ota_module_read_error);
        } else {
            tvMessage.setText(R.string.ota_failed_error_message);
        }
    }

    /**
     * Click listeners exist only between onResume and onPause; each resume attaches them again.
     */
    @Override
    protected void onPause() {
        tvClose.setOnClickListener(null);
        tvHelp.setOnClickListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvClose.setOnClickListener(closeListener);
        tvHelp.setOnClickListener(helpListener);
    }
}
