/*
 * Shows the regulations page in a WebView with accept and cancel links. The intent extra decides
 * whether the progress layout is visible, and the WebChromeClient updates the activity title and
 * progress as the page loads. Accepting records the acceptance, marks the first start and opens
 * the wizard. Cancelling goes back. The link listeners are attached in onResume and removed in
 * onPause.
 */
package io.dradetia.seed;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.navigation.ProxiPreferences;
import app.navigation.RegulationsHelper;
import app.navigation.RegulationsNavigation;
import app.navigation.StatusBarStyler;
import app.navigation.WizardLauncher;

public class RegulationsActivity extends AppCompatActivity {
    /**
     * Read from the intent. When true, the progress layout is hidden.
     */
    private boolean hideProgressBar = false;
    private LinearLayout progressLayout;
    private TextView toolbarTitle;
    private TextView firstLinkView;
    private TextView secondLinkView;
    private WebView webView;

    /**
     * The page's progress runs from 0 to 100, while Activity.setProgress expects 0 to 10000, so
     * the value is scaled by 100. For example, 45 becomes 4500. The title reads the regulations
     * string during loading and the app name at 100.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        final Activity activity = RegulationsActivity.this;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            activity.setTitle(getResources().getString(R.string.settings_regulations));
            activity.setProgress(progress * 100);
            if (progress == 100) {
                activity.setTitle(R.string.app_name);
            }
        }
    };

    private void setupWebView() {
        progressLayout.setVisibility(hideProgressBar ? View.GONE : View.VISIBLE);
        // The client is attached after loadUrl is called. Progress reports go to it once it is in
        // place.
        webView.loadUrl(RegulationsHelper.getRegulationsUrl(this));
        webView.setWebChromeClient(chromeClient);
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.regulations_toolbar);
        toolbarTitle = findViewById(R.id.regulations_title);
        firstLinkView = findViewById(R. id.link_accept);
        secondLinkView = findViewById(R. id.link_cancel);
        progressLayout = findViewById(R. id.progress_layout);
        webView = findViewById(R. id.web_view);
        setSupportActionBar(toolbar);
    }

    private void readIntentExtras() {
        hideProgressBar = getIntent().getBooleanExtra(RegulationsNavigation.extraButtons, false);
    }

    /**
     * Records the acceptance through RegulationsHelper, then opens the wizard with both flags
     * false. This screen is not finished here.
     */
    private void onFirstLinkClick(View v) {
        RegulationsHelper.acceptRegulations(this);
        // As the start screen's first option does once regulations are accepted, so that the
        // next start goes straight to the main screen.
        ProxiPreferences.setFirstStart(getApplicationContext(), true);
        WizardLauncher.openWizard(this, false, false);
    }

    /**
     * Cancel behaves like the back key, so the user returns to the screen that opened this one.
     */
    private void onSecondLinkClick(View v) {
        onBackPressed();
    }

    private View.OnClickListener firstLinkClickListener = this::onFirstLinkClick;
    private View.OnClickListener secondLinkClickListener = this::onSecondLinkClick;

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            toolbarTitle.setText(getResources().getString(R.string.settings_regulations));
            int textColor = ContextCompat.getColor(getApplicationContext(), R.color.word_unselected_not_saved_color);
            toolbarTitle.setTextColor(textColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_regulations);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);

        bindViews();

        // bindViews must run first, because setupToolbar writes to toolbarTitle. readIntentExtras
        // must run before setupWebView, which reads hideProgressBar.
        setupToolbar();
        readIntentExtras();
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Links are detached while paused and reattached in onResume.
     */
    @Override
    protected void onPause() {
        firstLinkView.setOnClickListener(null);
        secondLinkView.setOnClickListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        firstLinkView.setOnClickListener(firstLinkClickListener);
        secondLinkView.setOnClickListener(secondLinkClickListener);
    }
}
