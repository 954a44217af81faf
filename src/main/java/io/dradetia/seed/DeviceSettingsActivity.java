/*
 * Settings screen for one device, identified by an id read from the launching intent. onCreate
 * binds the views, reads the extras and creates the DeviceSubscriber. onResume attaches the
 * listeners, fills the description field from ProxiPreferences and asks the subscriber for the
 * module. onModuleLoaded stores the first module emitted, takes the icon names and folder from it,
 * and calls refreshModule to fill the name, icons and section visibility. The two icon pickers
 * read those icon names, store the chosen icon in ProxiPreferences and redraw it. The four text
 * fields write their text back to ProxiPreferences when they lose focus.
 */
package io.dradetia.seed;

import app.module.ChannelModule;
import app.module.DeviceModule;
import app.module.OutputModule;

import app.device.DeviceType;

import app.navigation.BitmapUtils;
import app.navigation.DeviceDetailsNavigation;
import app.navigation.DeviceImages;
import app.navigation.DeviceMoreSettingsLauncher;
import app.navigation.DeviceNames;
import app.navigation.DeviceSettingsNavigation;
import app.navigation.ProxiPreferences;
import app.navigation.StatusBarStyler;
import app.navigation.UserGroupTypesLauncher;

import device.DeviceSubscriber;
import device.IconInfo;

import adapter.IconAdapter;

import overlay.OverlayRenderer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.dradetia.seed.ui.view.MenuItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceSettingsActivity extends AppCompatActivity {
    private ImageView primaryIconView;
    private ImageView secondaryIconView;
    private ImageView pickerOverlay;
    private RelativeLayout primaryIconLayout;
    private RelativeLayout secondaryIconLayout;
    /**
     * Created in onCreate from moduleId and readOnly, reloaded in every onResume and stopped in
     * onPause.
     */
    DeviceSubscriber moduleLoader;
    private TextView titleView;
    private EditText macField;
    private EditText portField;
    private EditText addressField;
    private EditText nameField;
    private LinearLayout detailsLayout;
    private LinearLayout extraLayout;
    private MenuItemView resetItem;
    private MenuItemView exportItem;
    private MenuItem menuItem;
    private String[] iconNames;
    private String primaryIconName;
    private String secondaryIconName;

    private IconAdapter iconAdapter;
    private String moduleTitle;
    /**
     * Replaced in readIntentExtras with the intent's extra. Used as the key for every
     * ProxiPreferences read and write on this screen.
     */
    private String moduleId = "";
    private DeviceModule module;
    private String iconPrefix;

    private Dialog primaryDialog;
    private Dialog secondaryDialog;
    /**
     * Only ever set to true, in onModuleLoaded, when the module's access state is FACTORY. While
     * true it hides the details section and the share item.
     */
    private boolean isFactory;
    private boolean readOnly;

    /**
     * Passed to IconAdapter by each picker. The pickers' implementations store the given icon name
     * and close their dialog.
     */
    public interface IconSelectionListener {
        void onIconSelected(String iconResName);
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        nameField = findViewById(R.id.name);
        portField = findViewById(R.id.port);
        macField = findViewById(R.id.mac);
        addressField = findViewById(R.id.address);
        exportItem = findViewById(R.id.detail_export);
        primaryIconLayout = findViewById(R. id.layout_primary_icon);
        secondaryIconLayout = findViewById(R. id.layout_secondary_icon);
        primaryIconView = findViewById(R. id.image_primary_icon);
        secondaryIconView = findViewById(R. id.image_secondary_icon);
        resetItem = findViewById(R. id.detail_reset);
        detailsLayout = findViewById(R.id.details);
        extraLayout = findViewById(R.id.extra);
        titleView = findViewById(R.id.settings_title);
        // A full-screen image that shows behind an icon picker dialog while it is open.
        pickerOverlay = findViewById(R. id.icon_gray_background);

        Context ctx = getApplicationContext();
        int textColor = ContextCompat.getColor(ctx, R. color.word_unselected_not_saved_color);
        toolbar.setTitleTextColor(textColor);
        setSupportActionBar(toolbar);
    }

    /**
     * The id must be read here, before onCreate builds moduleLoader from it.
     */
    private void readIntentExtras() {
        readOnly = getIntent().getBooleanExtra(DeviceSettingsNavigation.extraDemo, false);
        moduleId = getIntent().getStringExtra(DeviceSettingsNavigation.extraMacAddress);
    }

    /**
     * Builds an asset path from the module's image folder. For prefix P and icon "lamp" the result
     * is P + "lamp_on.png", so every picker tile and preview uses the "_on" image.
     */
    private String iconPath(String icon) {
        return iconPrefix + icon + "_on.png";
    }

    private void openSettings(View v) {
        DeviceDetailsNavigation.open(this, moduleId);
    }

    private void onPrimaryIconClick(View v) {
        showPrimaryIconPicker();
    }

    private void onSecondaryIconClick(View v) {
        showSecondaryIconPicker();
    }

    private void onDetailsClick(View v) {
        DeviceMoreSettingsLauncher.openDeviceMoreSettings(this, moduleTitle, moduleId);
    }

    private View.OnClickListener settingsClickListener = this::openSettings;
    private View.OnClickListener primaryIconClickListener = this::onPrimaryIconClick;
    private View.OnClickListener secondaryIconClickListener = this::onSecondaryIconClick;
    private View.OnClickListener detailsClickListener = this::onDetailsClick;

    /**
     * Runs on the main thread for the first module only, because loadModule takes one emission.
     * iconNames and iconPrefix must be set before refreshModule, since it loads the primary icon
     * through iconPath. The title is set after refreshModule because moduleTitle is assigned
     * there.
     */
    private void onModuleLoaded(final DeviceModule module1) {
        this.module = module1;
        iconNames = DeviceImages.getImageNames(module1);
        iconPrefix = DeviceImages.getImageFolder(module1);
        if (module1.getAccessState() == DeviceType.FACTORY) {
            isFactory = true;
        }
        refreshModule();
        titleView.setText(moduleTitle);
        int textColor = ContextCompat.getColor(getApplicationContext(), R. color.word_unselected_not_saved_color);
        titleView.setTextColor(textColor);
    }

    private void onPrimaryDialogCancel(DialogInterface dialog) {
        pickerOverlay.setVisibility(View.GONE);
    }

    private void onSecondaryDialogCancel(DialogInterface dialog) {
        pickerOverlay.setVisibility(View.GONE);
    }

    /**
     * The details section shows only when the device is not factory, the screen is not readOnly
     * and the module is paired as admin. For an OutputModule or ChannelModule with two or more
     * channels, the extra section is shown and filled. With one channel its visibility is not
     * changed here. The menu may be inflated before or after the module arrives, so the share rule
     * is also applied in onCreateOptionsMenu, and whichever runs second sees both values.
     */
    private void refreshModule() {
        moduleTitle = module.getLabel();
        primaryIconName = ProxiPreferences.getIcon(this, moduleId);
        String namePrefix = ProxiPreferences.getDeviceNamePrefix(getApplicationContext(), moduleId);
        nameField.setText(namePrefix);
        primaryIconView.setImageBitmap(BitmapUtils.loadAssetBitmap(this, iconPath(primaryIconName)));
        detailsLayout.setVisibility(isFactory || readOnly || !module.isPairedAsAdmin() ? View.GONE : View.VISIBLE);
        exportItem.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        if (module instanceof OutputModule && ((OutputModule) module).getChannelCount() > 1) {
            extraLayout.setVisibility(View.VISIBLE);
            bindExtraFields();
        } else if (module instanceof ChannelModule && ((ChannelModule) module).getChannelCount() > 1) {
            extraLayout.setVisibility(View.VISIBLE);
            bindExtraFields();
        }
        if (menuItem != null) {
            menuItem.setVisible(!isFactory && (module.isPairedAsAdmin() || module.isPairedAsUser()));
        }
    }

    /**
     * take(1) ends the subscription after the first module, and observeOn moves the callback to
     * the main thread because it touches views. The call runs on every resume, so returning to the
     * screen reads the device again.
     */
    private void loadModule() {
        moduleLoader.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(module -> onModuleLoaded(module));
    }

    /**
     * If no second-channel name prefix is stored (null or empty), the port field falls back to the
     * main name prefix. The mac field is set only when its stored value is non-empty; otherwise it
     * keeps its current text.
     */
    private void bindExtraFields() {
        String portPrefix = ProxiPreferences.getSecondChannelDeviceNamePrefix(getApplicationContext(), moduleId);
        if (!TextUtils.isEmpty(portPrefix)) {
            portField.setText(portPrefix);
        } else {
            String subDeviceNamePrefix = ProxiPreferences.getDeviceNamePrefix(getApplicationContext(), moduleId);
            portField.setText(subDeviceNamePrefix);
        }
        String macPrefix = ProxiPreferences.getSecondChannelDescriptionPrefix(getApplicationContext(), moduleId);
        if (!TextUtils.isEmpty(macPrefix)) {
            macField.setText(macPrefix);
        }
        secondaryIconName = ProxiPreferences.getSecondChannelIcon(this, moduleId);
        secondaryIconView.setImageBitmap(BitmapUtils.loadAssetBitmap(this, iconPath(secondaryIconName)));
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Does nothing until a module has loaded. Otherwise it passes the device's display name, the
     * module name and the "share.mode" value to the user group screen.
     */
    private void shareModule() {
        if (module == null) {
            return;
        }

        String deviceName = DeviceNames.getDeviceName(this, module);
        String subDeviceName = module.getName();
        UserGroupTypesLauncher.openUserGroupTypes(this, deviceName, subDeviceName, "share.mode");
    }

    /**
     * Builds one IconInfo per module icon name, each holding the icon's "_on" bitmap and its name.
     * It then opens a titleless dialog with a transparent background that does not close on an
     * outside touch. The current primary icon name goes to the adapter. A choice stores the name,
     * redraws the preview, dismisses the dialog and hides the overlay. A cancel (for example the
     * back key) only hides the overlay.
     */
    private void showPrimaryIconPicker() {
        List<IconInfo> iconItems = new ArrayList<>();
        List<String> deviceNameArray = new ArrayList<>(Arrays.asList(iconNames));
        for (int index = 0; index < deviceNameArray.size(); index++) {
            String iconPath = iconPath(iconNames[index]);
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(this, iconPath);
            iconItems.add(new IconInfo(bitmap, deviceNameArray.get(index)));
        }
        final IconSelectionListener listener = new IconSelectionListener() {
            @Override
            public void onIconSelected(String iconName) {
                primaryIconName = iconName;
                ProxiPreferences.setIcon(getApplicationContext(), moduleId, iconName);
                primaryIconView.setImageBitmap(BitmapUtils.loadAssetBitmap(DeviceSettingsActivity.this, iconPath(primaryIconName)));
                if (primaryDialog.isShowing()) {
                    primaryDialog.dismiss();
                }
                pickerOverlay.setVisibility(View.GONE);
            }
        };
        primaryDialog = new Dialog(this, R.style.AppTheme_CustomDialog);
        primaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        primaryDialog.setContentView(R.layout.icon_dialog);
        primaryDialog.setCanceledOnTouchOutside(false);
        primaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GridView iconsGrid = primaryDialog.findViewById(R. id.icon_grid);
        // The field holds the adapter of whichever picker was opened last.
        iconAdapter = new IconAdapter(this, R.layout.icon_item, iconItems, listener, primaryIconName);
        iconsGrid.setAdapter(iconAdapter);

        primaryDialog.show();
        // Added after show(). It is in place before any cancel can happen, because cancels come
        // from later user input.
        primaryDialog.setOnCancelListener(this::onPrimaryDialogCancel);
        pickerOverlay.setVisibility(View.VISIBLE);

        // Render the popup area into the overlay image shown behind the dialog
        View v = findViewById(R. id.popup);
        OverlayRenderer.from(this).render(v).into(pickerOverlay);
    }

    /**
     * Same flow as the primary picker, but it reads and writes the second-channel icon and updates
     * the secondary preview.
     */
    private void showSecondaryIconPicker() {
        List<IconInfo> iconItems = new ArrayList<>();
        List<String> deviceNameArray = new ArrayList<>(Arrays.asList(iconNames));
        for (int index = 0; index < deviceNameArray.size(); index++) {
            String iconPath = iconPath(iconNames[index]);
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(this, iconPath);
            iconItems.add(new IconInfo(bitmap, deviceNameArray.get(index)));
        }
        final IconSelectionListener listener = new IconSelectionListener() {
            @Override
            public void onIconSelected(String iconResName) {
                secondaryIconName = iconResName;
                ProxiPreferences.setSecondChannelIcon(getApplicationContext(), moduleId, iconResName);
                secondaryIconView.setImageBitmap(BitmapUtils.loadAssetBitmap(DeviceSettingsActivity.this, iconPath(secondaryIconName)));
                if (secondaryDialog.isShowing()) {
                    secondaryDialog.dismiss();
                }
                pickerOverlay.setVisibility(View.GONE);
            }
        };
        secondaryDialog = new Dialog(this, R.style.AppTheme_CustomDialog);
        secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        secondaryDialog.setContentView(R.layout.icon_dialog);
        secondaryDialog.setCanceledOnTouchOutside(false);
        secondaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GridView iconsGrid = secondaryDialog.findViewById(R. id.icon_grid);
        iconAdapter = new IconAdapter(this, R.layout.icon_item, iconItems, listener, secondaryIconName);
        iconsGrid.setAdapter(iconAdapter);

        secondaryDialog.show();
        secondaryDialog.setOnCancelListener(this::onSecondaryDialogCancel);
        pickerOverlay.setVisibility(View.VISIBLE);

        View v = findViewById(R. id.popup);
        OverlayRenderer.from(this).render(v).into(pickerOverlay);
    }

    /**
     * When any text field has focus, the first back press clears focus on all four. This fires
     * their focus listeners, which save the text, and the screen stays open. The next press hides
     * the overlay and leaves. The toolbar's up button goes through here too.
     */
    @Override
    public void onBackPressed() {
        if (addressField.hasFocus() || nameField.hasFocus() || portField.hasFocus() || macField.hasFocus()) {
            addressField.clearFocus();
            nameField.clearFocus();
            macField.clearFocus();
            portField.clearFocus();
        } else {
            pickerOverlay.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    /**
     * Stores the description prefix on focus loss. This is the only way the field's edits are
     * saved.
     */
    private View.OnFocusChangeListener addressFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProxiPreferences.setDescriptionPrefix(getApplicationContext(), moduleId, addressField.getText().toString());
            }
        }
    };

    /**
     * The name field is saved as the device name prefix, which refreshModule later reads back into
     * it.
     */
    private View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProxiPreferences.setDeviceNamePrefix(getApplicationContext(), moduleId, nameField.getText().toString());
            }
        }
    };

    /**
     * The mac field is saved as the second-channel description prefix.
     */
    private View.OnFocusChangeListener macFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProxiPreferences.setSecondChannelDescriptionPrefix(getApplicationContext(), moduleId, macField.getText().toString());
            }
        }
    };

    /**
     * The port field is saved as the second-channel device name prefix.
     */
    private View.OnFocusChangeListener portFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProxiPreferences.setSecondChannelDeviceNamePrefix(getApplicationContext(), moduleId, portField.getText().toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_settings);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);

        bindViews();

        readIntentExtras();
        setupToolbar();

        // Must come after readIntentExtras, since the subscriber is built from moduleId and
        // readOnly.
        moduleLoader = new DeviceSubscriber(moduleId, readOnly);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        // Kept so refreshModule can update the share item's visibility once the module loads after
        // the menu exists.
        menuItem = menu.findItem(R.id.menu_share);
        if (module != null) {
            menuItem.setVisible(!isFactory && (module.isPairedAsAdmin() || module.isPairedAsUser()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_share:
                shareModule();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Detaches three click listeners and stops the loader, so no module callback arrives while the
     * screen is paused.
     */
    @Override
    protected void onPause() {
        exportItem.setOnClickListener(null);
        detailsLayout.setOnClickListener(null);
        primaryIconLayout.setOnClickListener(null);
        moduleLoader.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        exportItem.setOnClickListener(settingsClickListener);
        primaryIconLayout.setOnClickListener(primaryIconClickListener);
        detailsLayout.setOnClickListener(detailsClickListener);
        // The description field is refilled from preferences on each resume. The name and channel
        // fields are filled only when the module loads.
        String descPrefix = ProxiPreferences.getDescriptionPrefix(getApplicationContext(), moduleId);
        addressField.setText(descPrefix);
        addressField.setOnFocusChangeListener(addressFocusListener);
        nameField.setOnFocusChangeListener(nameFocusListener);
        portField.setOnFocusChangeListener(portFocusListener);
        macField.setOnFocusChangeListener(macFocusListener);
        secondaryIconLayout.setOnClickListener(secondaryIconClickListener);
        loadModule();
    }
}
