/*
 * Shows the highlight configurations of one device and forwards every user action to a presenter,
 * which updates the screen back through the ConfigurationView methods. onCreate reads the device
 * address, title and a serialized ModuleBinding from the launching intent, builds a
 * HighlightPresenter from them, then adds one item view per config in the binding's state. Item
 * views are kept in a map keyed by their config, so presenter callbacks such as setConfigSelected
 * and setConfigColor can reach the view for a given config. The presenter is started in onResume
 * and stopped in onPause, so it runs only while the screen is in the foreground.
 */
package io.dradetia.seed.ui;

import device.MessageType;

import app.settings.HighlightConfig;
import app.settings.ModuleBinding;

import app.contract.ConfigurationPresenter;
import app.contract.ConfigurationView;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import app.devicecontrol.HighlightPresenter;

import app.navigation.ConfigurationNavigation;
import app.navigation.StatusBarStyler;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.ConfigurationItemView;
import io.dradetia.seed.ui.view.NotificationAlertView;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationActivity extends AppCompatActivity implements ConfigurationView {

    @BindView(2131296428)
    Toolbar mToolbar;
    @BindView(2131296429)
    ProgressBar mToolbarProgress;
    @BindView(2131296424)
    LinearLayout mMainContainer;

    @BindView(2131296426)
    TextView mSubtitleTv;
    @BindView(2131296427)
    TextView mTitleTv;

    @BindView(2131296415)
    Button mButton;
    @BindView(2131296417)
    FrameLayout mConnectedContainer;
    @BindView(2131296418)
    Switch mConnectedSwitch;
    @BindView(2131296425)
    NotificationAlertView mNotificationAlertView;


    private ConfigurationPresenter presenter;

    /**
     * Raw map from each HighlightConfig to the ConfigurationItemView built for it, filled by
     * addItemView and read by the presenter callbacks; a config that was never added has no entry.
     */
    private Map itemViews = new HashMap();

    /**
     * Both flags drive one toolbar spinner, which stays visible while either is true. connecting
     * comes from setSaving and loading from setLoading.
     */
    private boolean connecting = false, loading = false;


    /**
     * Intent-supplied binding whose getState() provides the title, subtitle, config list and
     * connection visibility; the same object is handed to the presenter.
     */
    private ModuleBinding configuration;
    private String toolbarTitle;

    /**
     * Device address from the intent; this class only passes it on to the presenter.
     */
    private String address;

    /**
     * Must run after readIntentExtras, because address and configuration are null until then.
     */
    private void createPresenter() {
        presenter = new HighlightPresenter(this, address, configuration);
    }

    /**
     * Builds one row, routes its clicks to the presenter with this config, and registers it in
     * itemViews so later callbacks can find it.
     */
    private void addItemView(final HighlightConfig config) {
        ConfigurationItemView configurationItemView = new ConfigurationItemView(this);
        configurationItemView.setItem(config);
        configurationItemView.setOnClickListener((View view) -> ConfigurationActivity.this.onItemClicked(config, view));

        mMainContainer.addView(configurationItemView);
        itemViews.put(config, configurationItemView);

        // Only rows in HIGHLIGHT_COLOR mode get a color-picked listener; rows in other modes never
        // forward color picks.
        if (config.getMode().equals(HighlightConfig.HighlightMode.HIGHLIGHT_COLOR)) {
            configurationItemView.setOnColorPickedListener(
                    (double[] hslValues) -> ConfigurationActivity.this.onHighlightColorPicked(hslValues));
        }

        // Identity comparison with the first array element, so only the row for getConfigs()[0]
        // shows its top divider.
        if (configuration.getState().getConfigs()[0] == config) {
            configurationItemView.setTopDividerVisible(true);
        }
    }

    /**
     * Needs bound views and a non-null configuration; a subtitle resource of -1 leaves mSubtitleTv
     * with whatever text the layout gives it.
     */
    private void populateItems() {
        showTitle();
        if (configuration.getState().getSubtitleRes() != -1) {
            mSubtitleTv.setText(configuration.getState().getSubtitleRes());
        }
        // Rows are appended in array order, so the on-screen order matches getConfigs().
        for (HighlightConfig config : configuration.getState().getConfigs()) {
            addItemView(config);
        }
    }

    /**
     * A missing extra yields null; populateItems dereferences configuration, so the extraType
     * extra is required for the screen to open.
     */
    private void readIntentExtras() {
        toolbarTitle = getIntent().getStringExtra(ConfigurationNavigation.extraName);
        address = getIntent().getStringExtra(ConfigurationNavigation.extraMacAddress);
        configuration = (ModuleBinding) getIntent().getSerializableExtra(ConfigurationNavigation.extraType);
    }

    /**
     * Forwards only the config; the clicked view is not passed on.
     */
    private void onItemClicked(HighlightConfig config, View view) {
        presenter.onItemClicked(config);
    }

    private void onHighlightColorPicked(double[] hslValues) {
        presenter.onColorPicked(hslValues);
    }

    /**
     * Reads toolbarTitle, so readIntentExtras must already have run.
     */
    private void setupToolbar() {
        mToolbar.setTitleTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(this.toolbarTitle);
        }
    }

    private void tintProgressBar() {
        mToolbarProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.lightBlue), PorterDuff.Mode.SRC_IN);
    }

    /**
     * With a title argument, titleRes is used as a format string through getString(int,
     * Object...); only in that branch can the connection switch container become visible, and only
     * if isConnectionVisible() is true.
     */
    private void showTitle() {
        if (configuration.getState().getTitleArg() != null) {
            mTitleTv.setText(getString(configuration.getState().getTitleRes(), configuration.getState().getTitleArg()));
            mTitleTv.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
            if (configuration.getState().isConnectionVisible()) {
                mConnectedContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mTitleTv.setText(getString(configuration.getState().getTitleRes()));
            mTitleTv.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Stored so that setSaving can recompute the spinner. For example, loading=false while
        // connecting=true keeps it visible.
        loading = isLoading;
        boolean visible = loading || connecting;
        mToolbarProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Looks up the row registered for this config in itemViews and changes its selected state.
     */
    @Override
    public void setConfigSelected(HighlightConfig config, boolean selected) {
        ((ConfigurationItemView) itemViews.get(config)).setSelected(selected);
    }

    @Override
    public void setChannelActive(boolean connected) {
        // CompoundButton.setChecked fires the checked-change listener when the state changes, so
        // presenter-driven updates also reach onSwitchChanged.
        mConnectedSwitch.setChecked(connected);
    }

    @Override
    public void setConfigColor(HighlightConfig config, double[] hslValues) {
        ((ConfigurationItemView) itemViews.get(config)).setHighlightColor(hslValues);
    }

    @OnClick({2131296415})
    public void onButtonClicked() {
        presenter.onButtonClicked();
    }

    /**
     * Order matters: ButterKnife.bind fills the view fields, readIntentExtras fills title, address
     * and configuration, then the toolbar, presenter and rows are built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        StatusBarStyler.setupEdgeToEdge(this, R.id.container);
        ButterKnife.bind(this);
        readIntentExtras();
        setupToolbar();
        createPresenter();
        populateItems();
        tintProgressBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The presenter is stopped before super.onPause, mirroring onResume, which starts it after
        // super.onResume.
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @OnCheckedChanged({2131296418})
    public void onSwitchChanged(boolean on) {
        presenter.onSwitchChanged(on);
    }

    /**
     * The flag is shared with setLoading; for example, setSaving(false) while loading is true
     * keeps the spinner visible but re-enables the button and restores its label.
     */
    @Override
    public void setSaving(boolean busy) {
        connecting = busy;
        boolean visible = loading || connecting;
        mToolbarProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        mButton.setEnabled(!busy);
        mButton.setText(busy ? R.string.connecting : R.string.set_highlight_color);
    }

    @Override
    public void showMessage(int titleRes, int messageRes) {
        // Every message is shown with the warning icon and MessageType.WARNING, whatever its
        // titleRes.
        mNotificationAlertView.showWithIcon(R.drawable.ic_alert_warning, getString(titleRes),
                messageRes, MessageType.WARNING).show();
    }
}
