package io.dradetia.seed;

import app.module.DeviceModule;
import app.module.ModuleInfo;
import app.module.SensorModule;

import device.DeviceSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.navigation.DeviceMoreSettingsLauncher;
import app.navigation.OtaLauncher;
import app.navigation.SettingsResetLauncher;
import app.navigation.UserGroupTypesLauncher;
import app.navigation.DeviceUtils;
import app.navigation.StatusBarStyler;
import navigation.FirmwareUrlParser;
import app.navigation.DeviceStates;
import app.navigation.CalibrationNavigation;
import app.navigation.ConfigurationNavigation;
import app.navigation.DeviceAccessibilityNavigation;

import app.settings.ModuleBinding;

import app.http.HttpRequester;
import app.http.RequestError;

import io.dradetia.seed.ui.view.MenuItemView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMoreSettingsActivity extends AppCompatActivity {

    private String TAG = DeviceAccessibillityActivity.class.getSimpleName();

    private MenuItemView changePasswordItem;
    private MenuItemView resetItem;
    private MenuItemView accessModeItem;
    private MenuItemView calibrationItem;
    private View calibrationDivider;
    private MenuItemView firmwareUpdateItem;
    private MenuItemView manualUpdateItem;
    private LinearLayout itemContainer;
    private TextView titleText;
    /**
     * Stays null until the first module info arrives through onDeviceInfoLoaded; while it is null,
     * checkDownloadedUpdate skips every file it finds.
     */
    private ModuleInfo deviceInfo=null;

    private String macAddress;
    private String deviceName;
    private DeviceModule currentDevice;
    private DeviceSubscriber deviceRepository;
    private DownloadManager downloadManager;

    /**
     * Id returned by the latest enqueue; the completion receiver queries DownloadManager with only
     * this id, so an earlier download is no longer looked up once a newer one is queued.
     */
    private long downloadId;
    /**
     * Created and registered only when a check finds a download URL, and only while this field is
     * null, so repeated checks reuse one registration. It is cleared in onPause and
     * startUpdateInstall so a later check registers a new one.
     */
    private BroadcastReceiver downloadReceiver;
    private HttpRequester firmwareRequest;
    /**
     * Accepts dot-separated digit groups such as "1.0" or "2.10.3"; strings like "1.", "v1" or an
     * empty string do not match.
     */
    public static final Pattern VERSION_PATTERN =
            Pattern.compile("^\\d+(\\.\\d+)*$");

    /**
     * Matched in onActivityResult to recognise the answer from the file picker.
     */
    private int filePickRequestCode = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_more_settings);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root);
        // Must run before the DeviceSubscriber is built, because that constructor takes
        // macAddress.
        readIntentExtras();
        // Views must be bound before setupToolbar, which writes to titleText.
        bindViews();
        setupToolbar();
        deviceRepository = new DeviceSubscriber(macAddress);
        loadDevice();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is the up button enabled in setupToolbar; it behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The receiver exists only after a download was enqueued. Once it is unregistered here, a
        // download that completes while the screen is paused does not trigger an install through
        // it.
        if(downloadReceiver!=null){
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        deviceRepository.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached on every resume; setting a listener again replaces the previous
        // one on the same view.
        changePasswordItem.setOnClickListener(changePasswordListener);
        resetItem.setOnClickListener(resetListener);
        accessModeItem.setOnClickListener(accessModeListener);
        calibrationItem.setOnClickListener(calibrationListener);
        firmwareUpdateItem.setOnClickListener(checkUpdateListener);
        manualUpdateItem.setOnClickListener(manualUpdateListener);
    }

    private final View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserGroupTypesLauncher.openUserGroupTypes(
                    DeviceMoreSettingsActivity.this,
                    deviceName,
                    macAddress,"change.pass.mode");
        }
    };

    /**
     * Sensor modules show both the calibration row and its divider; any other module type hides
     * both, so they never show apart.
     */
    private void setCalibrationVisible(DeviceModule device) {
        calibrationDivider.setVisibility(
                device instanceof SensorModule ? View.VISIBLE : View.GONE
        );
        calibrationItem.setVisibility(
                device instanceof SensorModule ? View.VISIBLE : View.GONE
        );
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        changePasswordItem = findViewById(R.id.changePasswordItem);
        resetItem = findViewById(R.id.resetItem);
        // The access-mode and calibration rows are bound to the logItem, upgradeItem and
        // upgradeDivider view ids.
        accessModeItem = findViewById(R.id.logItem);
        calibrationItem = findViewById(R.id.upgradeItem);
        calibrationDivider = findViewById(R.id.upgradeDivider);
        firmwareUpdateItem =  findViewById(R.id.firmwareUpdateItem);
        manualUpdateItem =  findViewById(R.id.manualUpdateItem);
        itemContainer = findViewById(R.id.itemContainer);
        titleText = findViewById(R.id.title);
        toolbar.setTitleTextColor(
                ContextCompat.getColor(getApplicationContext(), R.color.resColorLogo)
        );
        setSupportActionBar(toolbar);
    }

    private void readIntentExtras() {
        // Either extra is null when the launcher did not put it into the intent.
        macAddress = getIntent().getStringExtra(DeviceMoreSettingsLauncher.macAddressExtra);
        deviceName = getIntent().getStringExtra(DeviceMoreSettingsLauncher.nameExtra);
    }

    private void setupToolbar() {
        // The title text and colour are applied only when an action bar exists after bindViews
        // installed the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleText.setText(getString(R.string.module_settings));
            titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.resColorLogo));
        }
    }

    private void loadDevice() {
        // take(1) keeps only the first device emitted, so rows are added once; observeOn moves
        // showDeviceItems onto the main thread, where views may be changed.
        deviceRepository.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDeviceItems);
    }

    /**
     * Same one-shot reload as loadDevice, but the device goes into the firmware check instead of
     * building rows; each check click starts a new subscription.
     */
    private void refreshDevice() {
        deviceRepository.reload()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadDeviceInfo);
    }

    private void loadDeviceInfo(DeviceModule currentDeviceArg) {
        // Stored before module info arrives, because checkDownloadedUpdate reads its class id and
        // startUpdateInstall requires it to be non-null.
        currentDevice = currentDeviceArg;
        currentDeviceArg.getModuleInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        moduleInfo -> onDeviceInfoLoaded(currentDeviceArg, (ModuleInfo) moduleInfo),
                        error -> logError((Throwable) error)
                );
    }

    /**
     * Any error while reading module info resets the firmware row, so the loading state does not
     * stay on.
     */
    private void logError(Throwable error) {
        // Errors from the module state end the check.
        endChecking();
    }

    /**
     * Puts the firmware row back into its idle state: loading off, arrow shown, title back to the
     * check-for-updates text. Each path that ends a check calls it.
     */
    private void endChecking() {
        firmwareUpdateItem.setLoading(false);
        firmwareUpdateItem.setArrowIcon(ContextCompat.getDrawable(this, R.drawable.arrow));
        firmwareUpdateItem.setTitle(getString(R.string.check_for_updates));
    }

    private void onDeviceInfoLoaded(DeviceModule currentDeviceArg, ModuleInfo moduleInfo) {
        // The numeric ids are unboxed and turned into decimal strings for the request parameters;
        // for example, patch id 12 becomes "12".
        String hardwareId = String.valueOf(moduleInfo.getHardwareId().intValue());
        String classId = String.valueOf(currentDeviceArg.getClassId());
        String otaKeyId= String.valueOf(moduleInfo.getOtaKeyId().intValue());
        String chanelId= String.valueOf(moduleInfo.getChannelId().intValue());
        String patchID= String.valueOf(moduleInfo.getPatchId().intValue());
        String firmwareVersion = moduleInfo.getFirmwareVersion();

        Log.e("hardware:",hardwareId);
        Log.e("classId:",classId);
        Log.e("otaKey:",otaKeyId);
        Log.e("chanelId:",chanelId);
        Log.e("patchID:",patchID);

        // Kept so that checkDownloadedUpdate can later compare patch, protocol and compatibility
        // ids of downloaded files with the device's.
        deviceInfo = moduleInfo;
        requestFirmwareUpdate(patchID,hardwareId, chanelId, classId, otaKeyId,firmwareVersion);
    }

    private void showDeviceItems(DeviceModule module) {
        // Each binding gets a divider followed by its row, appended after the container's existing
        // children; an empty state list adds nothing.
        for (ModuleBinding item : DeviceStates.getStates(module)) {
            itemContainer.addView(createDivider());
            itemContainer.addView(createMenuItem(item));
        }
        setCalibrationVisible(module);
    }

    /**
     * A full-width line of R.dimen.thin height, inset on the left by R.dimen.x_little so it lines
     * up with the rows' left margin.
     */
    private View createDivider() {
        View divider = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.thin)
        );
        int marginPx = getResources().getDimensionPixelSize(R.dimen.x_little);
        params.setMargins(marginPx, 0, 0, 0);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.resDevider));
        return divider;
    }

    private View createMenuItem(ModuleBinding item) {
        MenuItemView menu = new MenuItemView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int marginLeftPx = getResources().getDimensionPixelSize(R.dimen.x_little);
        int marginRightPx = getResources().getDimensionPixelSize(R.dimen.xx_small);

        params.setMargins(marginLeftPx, 0, marginRightPx, 0);
        menu.setLayoutParams(params);
        menu.setIconHidden(true);
        menu.setArrowContainerHidden(true);
        // A state with a title argument uses the title resource as a format string filled with
        // that argument; otherwise the plain resource text is used.
        if (item.getState().getTitleArg() != null) {
            menu.setTitle(getString(item.getState().getTitleRes(), item.getState().getTitleArg()));
        } else {
            menu.setTitle(getString(item.getState().getTitleRes()));
        }
        // Each row captures its own binding, so a click opens the configuration screen for exactly
        // that state.
        menu.setOnClickListener(v -> onItemClicked(item, v));
        return menu;
    }

    private void onItemClicked(ModuleBinding item, View view) {
        ConfigurationNavigation.open(this, deviceName,macAddress, item);
    }

    private final View.OnClickListener resetListener = this::openResetScreen;

    private void openResetScreen(View v) {
        SettingsResetLauncher.openSettingsReset(this, deviceName,macAddress);
    }

    private final View.OnClickListener accessModeListener = this::openAccessModeScreen;

    private void openAccessModeScreen(View v) {
        DeviceAccessibilityNavigation.open(this, deviceName, macAddress);
    }

    private final View.OnClickListener calibrationListener = this::openCalibrationScreen;

    private void openCalibrationScreen(View v) {
        CalibrationNavigation.open(this, deviceName, macAddress);
    }


    /**
     * Patch id from the cloud answer, written into the download file name.
     */
    private String patchId = "";
    /**
     * Set to the firmware version when a check starts and to the patch id taken from a downloaded
     * file's name.
     */
    private String updateFileId;
    private String downloadUrl = "";
    private String localFileUri ="";

    /**
     * Start at "0.0" and are overwritten by the cloud answer, then again by each file name read in
     * checkDownloadedUpdate.
     */
    private String libVersion = "0.0";
    private String fwVersion = "0.0";

    private int patchLevelCode=0;
    private int configLevelCode=0;

    /**
     * Taken from the cloud answer only when a newer patch is accepted, and written into the file
     * name where checkDownloadedUpdate reads them back as data[1] and data[2].
     */
    private int protocolId=0;
    private int compatibilityId=0;


    private Handler mainHandler = new Handler();
    /**
     * Set when a firmware request is sent and cleared when the completion receiver finds the
     * download entry.
     */
    private boolean isUpdating = false;
    private boolean isPaused = false;
    private boolean isLoading = false;


    private final View.OnClickListener checkUpdateListener = this::onCheckUpdateClick;

    private void onCheckUpdateClick(View v) {
        // Without a network connection no check starts and only a toast is shown; otherwise the
        // row shows its loading state until endChecking or an install ends it.
        if (DeviceUtils.isNetworkConnected(this)) {
            firmwareUpdateItem.setLoading(true);
            firmwareUpdateItem.setTitle(getString(R.string.checking));
            refreshDevice();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_interner), Toast.LENGTH_SHORT).show();
        }
    }


    private final View.OnClickListener manualUpdateListener = this::onManualPickClick;

    /**
     * Lets the user pick any openable file of type application/octet-stream; the answer comes back
     * through onActivityResult.
     */
    private void onManualPickClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");

        // startActivityForResult throws ActivityNotFoundException when no app can handle the
        // intent; here that is only logged.
        try {
            startActivityForResult(intent, filePickRequestCode);
        } catch (Exception e) {
            Log.e(TAG, "result code error");
        }
    }

    /**
     * Starts the cloud query only when firmwareVersion is non-null; with null, no request is sent.
     * The parameters carry the device's current ids and its MAC.
     */
    public void
    requestFirmwareUpdate (String currentPatchId, String hardwareId, String chanelId, String classId, String otaKeyId, String firmwareVersion) {

        updateFileId = firmwareVersion;

        if (firmwareVersion != null) {
            // Any request still held from an earlier check is cancelled before the field is
            // replaced.
            if (firmwareRequest != null) firmwareRequest.cancel();

            firmwareRequest = new HttpRequester(DeviceMoreSettingsActivity.this, null,
                    new HttpRequester.JsonCallback() {
                        @Override
                        public void onResult(JSONObject json) {
                            Log.d(TAG, "onDataUpdate");
                            // A URL from an earlier check must not be downloaded again.
                            downloadUrl = "";

                            try {

                                // The answer is read as response.status.errorCode. Codes 0 and 120
                                // go on to read the firmware data, while code 127 and any other
                                // code reset the row.
                                final JSONObject response = json.getJSONObject("response");
                                final JSONObject status = response.getJSONObject("status");
                                if (status.getInt("errorCode") != 0 && status.getInt("errorCode") != 120
                                        && status.getInt("errorCode") != 127) {
                                    firmwareUpdateItem.setLoading(false);
                                    firmwareUpdateItem.setArrowIcon(ContextCompat.getDrawable(DeviceMoreSettingsActivity.this, R.drawable.arrow));
                                    firmwareUpdateItem.setTitle(getString(R.string.check_for_updates));
                                    Log.e(TAG, "updateCheckError()");
                                } else if (status.getInt("errorCode") == 127) {
                                    firmwareUpdateItem.setLoading(false);
                                    firmwareUpdateItem.setArrowIcon(ContextCompat.getDrawable(DeviceMoreSettingsActivity.this, R.drawable.arrow));
                                    firmwareUpdateItem.setTitle(getString(R.string.check_for_updates));
                                    Log.e(TAG, "errorCode=127");
                                } else {
                                    // The offered firmware is read from response.data.object: its
                                    // patch id, library and firmware versions and the download
                                    // URL.
                                    final JSONObject data = response.getJSONObject("data");
                                    final JSONObject pobject = data.getJSONObject("object");

                                    patchId = ""+pobject.getInt("patchId");
                                    libVersion = "" + pobject.getString("libVersion");
                                    fwVersion = "" + pobject.getString("fwVersion");
                                    // parseDownloadUrl can throw MalformedURLException, which the
                                    // second catch handles.
                                    String url = FirmwareUrlParser.parseDownloadUrl(pobject);
                                    // Only remember the URL when the cloud patch is newer than the device's
                                    if (url.contains(".bin?") &&
                                            Integer.parseInt(currentPatchId) < pobject.getInt("patchId")) {
                                        protocolId = pobject.getInt("protocolId");
                                        compatibilityId = pobject.getInt("compatibilityId");
                                        downloadUrl = url;
                                    }
                                }
                            }catch (JSONException e){
                                Log.e(TAG, "json exception"+e);
                            }catch (MalformedURLException mURLe){
                                Log.e(TAG, "MalformedURLException"+mURLe);
                            }

                            if (!downloadUrl.isEmpty()) {
                                // The receiver is built and registered once and stays in place
                                // across repeated checks until it is unregistered.
                                if (downloadReceiver == null) {
                                    downloadReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            String action = intent.getAction();
                                            // The query filters by the stored downloadId;
                                            // moveToFirst is true only while that download is
                                            // still listed by DownloadManager.
                                            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                                                DownloadManager.Query query = new DownloadManager.Query();
                                                query.setFilterById(downloadId);
                                                Cursor c = downloadManager.query(query);
                                                if (c.moveToFirst()) {
                                                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                                    // The folder scan runs before the row is reset; a
                                                    // suitable file leads straight into the OTA screen.
                                                    checkDownloadedUpdate();
                                                    endChecking();
                                                    c.getInt(columnIndex);
                                                    isUpdating = false;
                                                }
                                            }

                                        }
                                    };

                                    // On API 33 and later the receiver is registered with
                                    // RECEIVER_NOT_EXPORTED, a flag the older registerReceiver
                                    // call cannot take.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        registerReceiver(
                                                downloadReceiver,
                                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                                                Context.RECEIVER_NOT_EXPORTED
                                        );
                                    } else {
                                        registerReceiver(
                                                downloadReceiver,
                                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                        );
                                    }
                                }
                                // With classId 7, patch 14, protocol 3, compatibility 2, lib 1.0
                                // and fw 2.5, the file becomes "7-14-3-2-1.0-2.5.bin" in the app's
                                // external files folder, the folder checkDownloadedUpdate scans.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                                // File name: classId-patchId-protocolId-compatibilityId-libVersion-fwVersion.bin
                                request.setDestinationInExternalFilesDir(
                                        DeviceMoreSettingsActivity.this, null, classId + "-" + patchId.trim()
                                                + "-" + protocolId
                                                + "-" + compatibilityId
                                                + "-" + libVersion
                                                + "-" + fwVersion
                                                + ".bin"
                                );
                                // Fetched on first use; the completion receiver relies on this
                                // same instance to query the download.
                                if (downloadManager == null)
                                    downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                // Each enqueue overwrites downloadId, so the receiver follows only
                                // the newest download.
                                downloadId = downloadManager.enqueue(request);


                            } else {
                                // No newer firmware, or an unreadable answer, ends the check.
                                endChecking();
                            }
                        }
                    },
                    new HttpRequester.ErrorCallback() {
                        @Override
                        public void onError(RequestError error, String msg) {
                            Log.e(TAG, "onDataError");
                            endChecking();
                        }
                    });
            Log.e(TAG, "before last");
            // Every value is prefixed with "" so null ids become the text "null" rather than
            // failing.
            final Map<String, String> params = new HashMap<>();
            params.put("classId", "" + classId);
            params.put("hardwareId", "" + hardwareId);
            params.put("otaKeyId", "" + otaKeyId);
            params.put("patchId", "" + currentPatchId);
            params.put("channelId", "" + chanelId);
            params.put("mac", "" + macAddress);

            isUpdating = true;

            // The endpoint comes from the system property seed.firmware.url, with the built-in
            // address used when that property is unset.
            firmwareRequest.requestGet(System.getProperty("seed.firmware.url", "https://firmware.example/public/getOTAFirmware"), params);
        }
    }


    // Looks for a downloaded firmware file newer than the device's patch and starts its installation.
    private void checkDownloadedUpdate() {
        Log.d(TAG, "checkUpdate");
        // getExternalFilesDir returns null when shared storage is unavailable; then nothing is
        // scanned or installed.
        File folder = getExternalFilesDir(null);
        // Reset first, so an empty value after the loop means there is nothing to install.
        localFileUri = "";
        if (folder != null) {
            // Only files that start with this device's class id and a dash belong to it; files of
            // other device classes are ignored.
            String prefix = new String("" + currentDevice.getClassId()).trim() + "-";
            boolean updateNotInstalled = false;
            File[] updates = folder.listFiles();
            if (updates != null) {
                for (int i = 0; i < updates.length; i++) {
                    String name = updates[i].getName();
                    if (name.startsWith(prefix)) {
                        // For "7-14-3-2-1.0-2.5.bin" and prefix "7-", this leaves
                        // "14-3-2-1.0-2.5", which splits into patch, protocol, compatibility, lib
                        // and fw version.
                        name = name.replace(".bin", "").substring(prefix.length());
                        String[] data = name.split("-");
                        // Names that do not split into exactly five parts are skipped, since they
                        // do not follow the download naming scheme.
                        if (data != null && data.length == 5) {
                            Log.e(TAG, "file1");
                            String fileId = data[0];
                            if (deviceInfo != null) {
                                Integer devicePatchId;
                                Integer fileIdInteger;
                                // A null device patch id or a non-numeric patch id in the file
                                // name throws here, and that file is skipped.
                                try {
                                    devicePatchId = deviceInfo.getPatchId();
                                    devicePatchId.intValue();
                                    fileIdInteger = Integer.valueOf("" + fileId);
                                } catch (Exception e) {
                                    continue;
                                }
                                libVersion = data[3];
                                fwVersion = data[4];
                                // Only files with a patch id strictly above the device's current
                                // patch are considered.
                                if (devicePatchId.intValue() < fileIdInteger.intValue()) {
                                    if (VERSION_PATTERN.matcher(libVersion).matches() &&
                                            VERSION_PATTERN.matcher(fwVersion).matches()) {
                                        Log.e(TAG, "version");
                                        updateFileId = fileId;
                                        // When several files qualify, the last one met in
                                        // listFiles order decides both the URI and the
                                        // compatibility result.
                                        localFileUri = Uri.fromFile(updates[i]).toString();
                                        updateNotInstalled = true;

                                        int cloudP = Integer.valueOf(data[1]);
                                        int cloudC = Integer.valueOf(data[2]);

                                        int deviceP = deviceInfo.getProtocolId();
                                        int deviceC = deviceInfo.getCompatibilityId();

                                        Log.e("OTA", " CLOUD  p = " + cloudP + " / c = " + cloudC);
                                        Log.e("OTA", " DEVICE po = " + deviceP + " / co = " + deviceC);

                                        // With a file at protocol 3, compatibility 2 and a device
                                        // at 3 and 2, the file is installable; a file at protocol
                                        // 4 keeps updateNotInstalled true and is discarded below.
                                        if (cloudP <= deviceP && cloudC <= deviceC) {
                                            updateNotInstalled = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // An incompatible file (protocol or compatibility id above the device's) is not installed.
            if (updateNotInstalled) {
                localFileUri = "";
            }
            // An empty URI means no newer compatible file was found, so no OTA screen opens.
            if (!localFileUri.isEmpty()) {
                startUpdateInstall(localFileUri);
            }
        }
    }

    public void startUpdateInstall(String localUri) {
        // Without a device loaded through refreshDevice there is nothing to update, so the install
        // does not start.
        if (currentDevice == null) {
            return;
        }
        // The receiver is removed before the OTA screen opens, so a later check registers a fresh
        // one.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        OtaLauncher.openOta(this, localUri, macAddress);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file picker's request code with a non-null result is handled; the picked URI is
        // passed as text to the OTA screen without the patch and compatibility checks.
        if (requestCode == filePickRequestCode && data != null) {
            OtaLauncher.openOta(this, data.getDataString(),macAddress);
        }
    }

}
