/*
 * Runs the onboarding wizard as five swipeable message pages with tab dots underneath. The
 * launching intent sets two flags: a revisit flag that decides whether the nav button opens the
 * main screen or just closes, and whether finishing marks the wizard as seen, and a second flag
 * that picks which first page is shown. onCreate reads the flags before building the views and
 * writing the seen flag, because both read them. Back steps to the previous page until the first
 * one.
 */
package io.dradetia.seed.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.dradetia.seed.R;

import app.message.MessageFragment;
import app.navigation.ProxiPreferences;
import app.navigation.MainNavigation;
import app.navigation.StatusBarStyler;
import app.navigation.WizardLauncher;

public class WizardMainActivity extends androidx.appcompat.app.AppCompatActivity {

    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView navButton;
    private boolean isRevisit;
    private boolean hasExtendedPages;

    private View.OnClickListener navClickListener = view -> onNavClick(view);

    /**
     * Each page is a MessageFragment built from a title, a message and an image resource id.
     */
    private MessageFragment createPageFragment(String title, String message, Integer imageResId) {
        final Context context = getApplicationContext();
        ContextCompat.getDrawable(context, R.drawable.icon_seed_woman);
        return MessageFragment.newInstance(title, message, imageResId);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        navButton = (ImageView) findViewById(R.id.nav_button);
        navButton.setOnClickListener(navClickListener);

        tabLayout = (TabLayout) findViewById(R.id.page_indicator_view);
        // Passing true keeps the tab dots in step with later changes to the adapter.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    private void markWizardSeen() {
        // Only a first visit records the wizard as seen; a revisit leaves the stored flag as it
        // is.
        if(!isRevisit) {
            ProxiPreferences.setWizardFlag(getApplicationContext(), true);
        }
    }

    private void onNavClick(View view) {
        // On a first visit the nav button moves on to the main screen; on a revisit it just closes
        // the wizard and returns to the caller.
        if(!isRevisit) {
            MainNavigation.open(this, false);
        }
        else {
            finish();
        }
    }

    private void readIntentFlags() {
        // Both flags default to false when the extras are absent, which gives the first-visit
        // behaviour and the modes opening page.
        isRevisit = getIntent().getBooleanExtra(WizardLauncher.resumeExtra, false);
        hasExtendedPages = getIntent().getBooleanExtra(WizardLauncher.menuExtra, false);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from page 0; from any other page it moves one page back,
        // e.g. from page 3 to page 2.
        if(viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
        else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_main);

        StatusBarStyler.setupEdgeToEdge(this, R.id.wizard_coordinator_view);

        // Must run before initViews and markWizardSeen, since the adapter and the seen flag both
        // read these fields.
        readIntentFlags();
        initViews();
        markWizardSeen();
    }

    private class WizardPagerAdapter extends FragmentPagerAdapter {

        public WizardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return hasExtendedPages? 5 : 5;
        }

        @Override
        public Fragment getItem(int index) {
            // Pages 1 to 4 are the same in both variants; only page 0 differs, showing the welcome
            // page when hasExtendedPages is set and the modes page otherwise.
            if(hasExtendedPages) {
                switch (index) {
                    case 0: return createPageFragment(getString(R.string.wizard_welcome_title), getString(R.string.wizard_welcome_message), R.drawable.icon_seed_woman);
                    case 1: return createPageFragment(getString(R.string.wizard_device_title), getString(R.string.wizard_device_message), R.drawable.image_seed_devices);
                    case 2: return createPageFragment(getString(R.string.wizard_device_states_title), getString(R.string.wizard_device_states_message), R.drawable.image_seed_disabled_enabled);
                    case 3: return createPageFragment(getString(R.string.wizard_groups_title), getString(R.string.wizard_groups_message), R.drawable.image_seed_groups);
                    case 4: return createPageFragment(getString(R.string.wizard_sync_title), getString(R.string.wizard_sync_message), R.drawable.image_seed_usb);
                    // Any index outside 0 to 4 falls back to the welcome page.
                    default: return createPageFragment(getString(R.string.wizard_welcome_title), getString(R.string.wizard_welcome_message), R.drawable.icon_seed_woman);
                }
            }
            else {
                switch (index) {
                    case 0: return createPageFragment(getString(R.string.wizard_modes_title), getString(R.string.wizard_modes_message), R.drawable.image_seed_mode);
                    case 1: return createPageFragment(getString(R.string.wizard_device_title), getString(R.string.wizard_device_message), R.drawable.image_seed_devices);
                    case 2: return createPageFragment(getString(R.string.wizard_device_states_title), getString(R.string.wizard_device_states_message), R.drawable.image_seed_disabled_enabled);
                    case 3: return createPageFragment(getString(R.string.wizard_groups_title), getString(R.string.wizard_groups_message), R.drawable.image_seed_groups);
                    case 4: return createPageFragment(getString(R.string.wizard_sync_title), getString(R.string.wizard_sync_message), R.drawable.image_seed_usb);
                    default: return createPageFragment(getString(R.string.wizard_welcome_title), getString(R.string.wizard_welcome_message), R.drawable.icon_seed_woman);
                }
            }
        }
    }
}
