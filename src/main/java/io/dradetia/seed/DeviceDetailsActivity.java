/*
 * Shows a read-only list of a device's details. onResume takes one device from the
 * DeviceSubscriber built for the intent's id. onDeviceLoaded copies the label, codes and names
 * into string fields, then fills the title and the first group of rows through bindDetails. It
 * also starts a module info request whose result fills the second group through showDetails and
 * hides the spinner. Every row except the name row is shown only when its string is non-null and
 * non-empty. onPause stops the subscriber.
 */
package io.dradetia.seed;

import app.module.DeviceModule;
import app.module.ModuleInfo;

import device.DeviceSubscriber;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.navigation.DeviceDetailsNavigation;
import app.navigation.StatusBarStyler;

import io.dradetia.seed.ui.view.DoubleTextItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DeviceDetailsActivity extends AppCompatActivity {

    /**
     * Visible until showDetails runs.
     */
    private ProgressBar progress;

    private TextView toolbarTitle;

    /**
     * Row values held as text; a null or empty value hides the matching row.
     */
    private String serial;
    private String model;
    private String extra;
    private String status;
    private String description;
    private String url;
    private String size;
    private String version;
    private DoubleTextItemView statusItem;
    private DoubleTextItemView nameItem;
    private DoubleTextItemView urlItem;
    private DoubleTextItemView sizeItem;
    private DoubleTextItemView versionItem;
    private DoubleTextItemView modelItem;
    private DoubleTextItemView serialItem;
    private DoubleTextItemView extraItem;
    private DoubleTextItemView descriptionItem;
    /**
     * Starts as an empty string and is replaced in readIntentExtras by getStringExtra, which gives
     * null if the extra is absent.
     */
    private String deviceId = "";
    /**
     * Created in onCreate, reloaded on each resume and stopped on each pause.
     */
    DeviceSubscriber deviceStore;

    private String deviceName;

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take no space.
     */
    private void setItemVisible(boolean visible, DoubleTextItemView textItemView) {
        textItemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from onDeviceLoaded rather than onCreate because the title is the device label, known
     * only after loading.
     */
    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbarTitle.setText(deviceName);
            toolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131100317));
        }
    }

    private void tintProgress() {
        progress.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, 2131100319), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The spinner goes away here, so it stays visible after bindDetails has filled its rows, until
     * module info arrives.
     */
    private void showDetails() {
        progress.setVisibility(View.GONE);

        // Every row follows the same rule: a non-empty value is written, styled with
        // setSecondTextAppearance and shown; otherwise the row is hidden.
        if (status != null && !status.isEmpty()) {
            statusItem.updateSecondText(status);
            statusItem.setSecondTextAppearance(this);
            setItemVisible(true, statusItem);
        } else {
            setItemVisible(false, statusItem);
        }

        if (serial != null && !serial.isEmpty()) {
            serialItem.updateSecondText(serial);
            serialItem.setSecondTextAppearance(this);
            setItemVisible(true, serialItem);
        } else {
            setItemVisible(false, serialItem);
        }

        if (extra != null && !extra.isEmpty()) {
            extraItem.updateSecondText(extra);
            extraItem.setSecondTextAppearance(this);
            setItemVisible(true, extraItem);
        } else {
            setItemVisible(false, extraItem);
        }

        if (model != null && !model.isEmpty()) {
            modelItem.updateSecondText(model);
            modelItem.setSecondTextAppearance(this);
            setItemVisible(true, modelItem);
        } else {
            setItemVisible(false, modelItem);
        }
    }

    /**
     * Finds the rows, title and spinner by id and installs the toolbar as the action bar. It must
     * run before tintProgress and setupToolbar, which use these fields.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(2131296492);

        modelItem = findViewById(2131296486);
        descriptionItem = findViewById(2131296488);
        serialItem = findViewById(2131296487);
        nameItem = findViewById(2131296490);
        urlItem = findViewById(2131296495);
        versionItem = findViewById(2131296485);
        extraItem = findViewById(2131296496);
        statusItem = findViewById(2131296491);
        sizeItem = findViewById(2131296489);
        toolbarTitle = findViewById(2131296493);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), 2131100317));
        setSupportActionBar(toolbar);
        progress = findViewById(2131296494);
    }

    private void readIntentExtras() {
        deviceId = getIntent().getStringExtra(DeviceDetailsNavigation.extraMacAddress);
    }

    /**
     * The serial field takes the library version, model takes the firmware version and status
     * takes the serial number, and showDetails fills the rows from these fields.
     */
    private void onDetailsLoaded(ModuleInfo info) {
        serial = info.getLibraryVersion();
        model = info.getFirmwareVersion();
        status = info.getSerialNumber();

        showDetails();
    }

    private static void onLoadError(Throwable t) {
    }

    /**
     * String.valueOf turns the product code and model id into text. A numeric 0 becomes "0", which
     * is non-empty, so bindDetails still shows its row.
     */
    private void onDeviceLoaded(DeviceModule device) {
        deviceName = device.getLabel();
        version = String.valueOf(device.getProductCode());
        description = device.getName();
        url = device.getProductName();

        size = String.valueOf(device.getModelId());
        // The request starts before bindDetails, but observeOn delivers its result on the main
        // thread later, so the two row groups are filled in separate passes.
        device.getModuleInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((info) -> this.onDetailsLoaded(info), (error) -> onLoadError(error));
        setupToolbar();
        bindDetails();
    }

    /**
     * take(1) limits each call to one onDeviceLoaded, so the details are refilled once per resume.
     */
    private void loadDevice() {
        deviceStore.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((device) -> onDeviceLoaded(device));
    }

    private void bindDetails() {
        // The name row is shown whatever the label's value.
        nameItem.setVisibility(View.VISIBLE);
        nameItem.updateSecondText(deviceName);

        if (description != null && !description.isEmpty()) {
            descriptionItem.updateSecondText(description);
            descriptionItem.setSecondTextAppearance(this);
            setItemVisible(true, descriptionItem);
        } else {
            setItemVisible(false, descriptionItem);
        }

        if (url != null && !url.isEmpty()) {
            urlItem.updateSecondText(url);
            urlItem.setSecondTextAppearance(this);
            setItemVisible(true, urlItem);
        } else {
            setItemVisible(false, urlItem);
        }

        if (size != null && !size.isEmpty()) {
            sizeItem.updateSecondText(size);
            sizeItem.setSecondTextAppearance(this);
            setItemVisible(true, sizeItem);
        } else {
            setItemVisible(false, sizeItem);
        }

        if (version != null && !version.isEmpty()) {
            versionItem.updateSecondText(version);
            versionItem.setSecondTextAppearance(this);
            setItemVisible(true, versionItem);
        } else {
            setItemVisible(false, versionItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing loads here; loading starts in onResume, once deviceStore exists.
        super.onCreate(savedInstanceState);
        setContentView(2131492900);
        StatusBarStyler.setupEdgeToEdge(this, 2131296865);
        bindViews();
        readIntentExtras();

        deviceStore = new DeviceSubscriber(deviceId);
        tintProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupToolbar behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        deviceStore.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests the device again, so coming back to this screen refills every row.
        loadDevice();
    }

}
