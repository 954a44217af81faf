/*
 * Lets the user give one device a name and password. onCreate builds a DeviceSetupPresenter from
 * the device id extra, and the presenter updates the screen back through setBusy, showAlert and
 * setDeviceName. The presenter is started in onStart and stopped in onStop, so it stays active
 * while the screen is visible even if it is paused. Each button click sends the current name and
 * password text unchanged as one KeyValue.
 */
package io.dradetia.seed.ui;

import device.MessageType;

import app.contract.FactorySetupPresenter;
import app.contract.FactorySetupView;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.navigation.FactorySetupNavigation;
import app.navigation.StatusBarStyler;

import app.devicecontrol.DeviceSetupPresenter;

import io.reactivex.schedulers.Schedulers;
import app.subject.PublishSubject;
import util.KeyValue;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.NotificationAlertView;

import io.reactivex.Observable;

/**
 * Screen for setting a module's visible name and password. Clicks are published on a subject,
 * which the presenter reads through getNameInput.
 */
public class FactorySetupActivity extends AppCompatActivity implements FactorySetupView {

    @BindView(2131296603)
    Toolbar mToolbar;
    @BindView(2131296604)
    ProgressBar mProgress;
    @BindView(2131296832)
    TextView mNameTitle;
    @BindView(2131296834)
    TextView mPassTitle;
    @BindView(2131296831)
    EditText mNameEditText;
    @BindView(2131296833)
    EditText mPassEditText;
    @BindView(2131296829)
    TextView mHint;
    @BindView(2131296828)
    Button mButton;
    @BindView(2131296602)
    NotificationAlertView mNotificationAlertView;

    /**
     * Device id from the intent, passed to the presenter.
     */
    String deviceId;

    PublishSubject requests = PublishSubject.create();

    FactorySetupPresenter presenter;

    private void readIntentExtras() {
        deviceId = getIntent().getStringExtra(FactorySetupNavigation.extraMacAddress);
    }

    private void setupToolbar() {
        mToolbar.setTitleTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.white));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    private void tintProgressBar() {
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.lightBlue), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Labels are set in code; the button label matches the one setBusy(false) restores.
     */
    private void setHints() {
        mNameTitle.setText(R.string.visible_name);
        mPassTitle.setText(R.string.pass_name);
        mHint.setText(R.string.setup_hint);
        mButton.setText(R.string.main_button_action_config_module);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Spinner, button state and label change together, so no new request can be sent while the
     * presenter reports it is busy.
     */
    @Override
    public void setBusy(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mButton.setEnabled(!show);
        mButton.setText(show ? R.string.connecting : R.string.main_button_action_config_module);
    }

    @Override
    public void showAlert(int iconRes, String title, int messageRes, MessageType type) {
        mNotificationAlertView.showWithIcon(iconRes, title, messageRes, type)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_name_pass);
        StatusBarStyler.setupEdgeToEdge(this, R.id.container);
        ButterKnife.bind(this);
        readIntentExtras();
        // Created after readIntentExtras so deviceId is set, and before the views are configured.
        presenter = new DeviceSetupPresenter(this, deviceId);
        setHints();
        setupToolbar();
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
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    @OnClick({2131296828})
    void setNameAndPassword() {
        // Key is the name and value is the password; neither is trimmed, so "abc " is sent with
        // its trailing space.
        requests.onNext(new KeyValue(mNameEditText.getText().toString(), mPassEditText.getText().toString()));
    }

    @Override
    public void setDeviceName(String title) {
        // The toolbar title shows the device name given by the presenter.
        mToolbar.setTitle(title);
    }

    @Override
    public Observable getNameInput() {
        // Because of observeOn(computation), the presenter receives each name/password pair on a
        // computation thread, not the main thread.
        return requests.observeOn(Schedulers.computation());
    }
}
