/*
 * Confirmation screen shown after a password is set. ButterKnife binds the next button, and the
 * device name and address read from the intent are passed to the default accessibility screen.
 */
package io.dradetia.seed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.navigation.DeviceDefaultAccessibilityNavigation;
import app.navigation.PasswordSetSuccessLauncher;
import app.navigation.StatusBarStyler;

public class PasswordSetSuccessActivity extends AppCompatActivity {
    private String deviceName;
    private String deviceAddress;

    private void readIntentExtras() {
        deviceName = getIntent().getStringExtra(PasswordSetSuccessLauncher.nameExtra);
        deviceAddress = getIntent().getStringExtra(PasswordSetSuccessLauncher.macAddressExtra);
    }

    /**
     * Called by the generated binding when the next button is clicked. finish() removes this
     * screen, so going back from the next screen skips it.
     */
    @OnClick
    void clickNext() {
        DeviceDefaultAccessibilityNavigation.open(this, deviceName, deviceAddress);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_password_set_success);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);
        ButterKnife.bind(this);
        readIntentExtras();
    }
}
