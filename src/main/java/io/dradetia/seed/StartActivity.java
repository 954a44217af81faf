/*
 * Entry screen. An intent that carries a data Uri is treated as a shared device. The Uri is parsed
 * into SharedModuleInfo and a dialog asks for a local name before the device is connected through
 * the application's repository. An intent without data, a failed parse or either dialog button
 * leads to showStartScreen. That method applies the stored night mode and wires two options:
 * continue (through regulations or the wizard to the main screen) or start the wizard in its other
 * mode. onNewIntent repeats the same dispatch for later intents.
 */
package io.dradetia.seed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import manager.DeviceManager;

import app.navigation.MainNavigation;
import app.navigation.ProxiPreferences;
import app.navigation.RegulationsHelper;
import app.navigation.RegulationsNavigation;
import app.navigation.StatusBarStyler;
import app.navigation.WizardLauncher;

import app.sharedmodule.SharedModuleInfo;

public class StartActivity extends AppCompatActivity {
    private final static String TAG = "StartActivity";

    /**
     * A present data Uri always goes to the share dialog, and only its absence shows the start
     * screen directly.
     */
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            showSharedModuleDialog(data);
        } else {
            showStartScreen();
        }
    }

    /**
     * Reads the name typed in the dialog, connects the shared address and user slot under that
     * name through the repository, registers the shared channels, then shows the start screen.
     */
    private void onShareConfirmed(LinearLayout dialogLayout,
                                  SharedModuleInfo sharedModuleInfo,
                                  DialogInterface dialog,
                                  int which) {
        EditText nameField = dialogLayout.findViewById(R.id.share_name);
        String deviceName = nameField.getText().toString();
        String macAddress = sharedModuleInfo.getAddress();
        DeviceManager manager = ProxiApplication.getInstance().getRepository();
        manager.connect(macAddress, sharedModuleInfo.getUserSlot(), deviceName);
        sharedModuleInfo.registerChannels(this);
        showStartScreen();
    }

    private void onShareCancelled(DialogInterface dialog, int which) {
        showStartScreen();
    }

    /**
     * Without accepted regulations it opens the regulations screen. With them, it marks the first
     * start and opens the wizard if the wizard flag is unset, or the main screen if it is set.
     */
    private void onFirstOptionClick(View v) {
        if (RegulationsHelper.isRegulationsAccepted(this)) {
            ProxiPreferences.setFirstStart(getApplicationContext(), true);
            boolean isWizard = ProxiPreferences.isWizardFlag(getApplicationContext());
            if (!isWizard) {
                WizardLauncher.openWizard(this, false, false);
            } else {
                MainNavigation.open(this, true);
            }
        } else {
            RegulationsNavigation.open(this, false);
        }
    }

    /**
     * Opens the wizard with true as its first flag, where the first option passes false.
     */
    private void onSecondOptionClick(View v) {
        WizardLauncher.openWizard(this, true, false);
    }

    /**
     * A parse failure is logged and falls back to the start screen, so a bad link never shows the
     * dialog.
     */
    private void showSharedModuleDialog(Uri data) {
        SharedModuleInfo info = null;
        try {
            info = SharedModuleInfo.Companion.fromUri(data);
        } catch (Exception e) {
            Log.e(TAG, "error parsinig shared module info", e);
            showStartScreen();
            return;
        }
        Log.d(TAG, "info; " + info.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through OK or Cancel, and both end in
        // showStartScreen.
        builder.setCancelable(false);
        String title = String.format(getString(R.string.share_name_dlg_title), info.getName());
        builder.setTitle(title);
        LinearLayout dialogLayout = (LinearLayout)getLayoutInflater().inflate(R. layout.share_name_dialog, null);
        EditText nameField = dialogLayout.findViewById(R.id.share_name);
        nameField.setText("");
        builder.setView(dialogLayout);
        final SharedModuleInfo sharedModuleInfo = info;
        builder.setPositiveButton(getString(R.string.btn_ok), (dialog, which) ->
                StartActivity.this.onShareConfirmed(dialogLayout, sharedModuleInfo, dialog, which));
        builder.setNegativeButton(getString(R.string.btn_cancel), (dialog, which) ->
                StartActivity.this.onShareCancelled(dialog, which));
        builder.show();
    }

    /**
     * When the first start flag is set, the main screen is opened. The start layout is still set
     * and wired afterward, because the method does not return there. It is also called again after
     * each share dialog and new intent, which re-inflates the layout each time.
     */
    private void showStartScreen() {
        if (ProxiPreferences.isFirstStart(getApplicationContext())) {
            MainNavigation.open(this, true);
        }

        setContentView(R. layout.activity_start);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);

        LinearLayout firstOptionContainer = findViewById(R. id.first_option_container);
        LinearLayout secondOptionContainer = findViewById(R. id.second_option_container);
        ImageView imageView = findViewById(R. id.img);
        TextView textTurnOn = findViewById(R. id.turn_on);

        // A stored theme type of 0 means none was chosen yet
        int themeType = ProxiPreferences.getThemeType(getApplicationContext());
        // Stores and applies "night mode off" on first use, so later calls take the else branch
        // with the stored mode.
        if (themeType == 0) {
            ProxiPreferences.setThemeType(getApplicationContext(), AppCompatDelegate.MODE_NIGHT_NO);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(themeType);
        }

        firstOptionContainer.setOnClickListener(clicked -> StartActivity.this.onFirstOptionClick(clicked));
        secondOptionContainer.setOnClickListener(clicked -> StartActivity.this.onSecondOptionClick(clicked));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }
}
