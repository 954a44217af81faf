/*
 * Shows three user-group entries for one module. Depending on the mode extra, it either opens the
 * password change for the chosen slot or shares the module as a link. onCreate reads the name,
 * address and mode extras first, because the toolbar title, the hint text and each later click
 * depend on them. Each entry's click carries its UserSlot into onGroupSelected, which routes to
 * ChangePasswordNavigation, or to buildShareLink and then a share chooser.
 */
package io.dradetia.seed.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.MenuItemView;

import app.navigation.ChangePasswordNavigation;
import app.navigation.ProxiPreferences;
import app.navigation.StatusBarStyler;
import app.navigation.UserGroupTypesLauncher;

import app.user.UserSlot;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Lists the user groups (admin, user, guest) of one module. In "change.pass.mode" a group opens
 * the password change for its slot; in "share.mode" it shares the module for that slot as a link
 * (seed://share/address|name|slot|desc^icon^name2^desc2^icon2) that SharedModuleInfo.fromUri reads.
 */
public class UserGroupTypesActivity extends AppCompatActivity {

    public static final String MODE_SHARE = "share.mode";
    public static final String MODE_CHANGE_PASS = "change.pass.mode";

    private String deviceName;
    private String macAddress;
    private String mode;

    private void readIntentExtras() {
        deviceName = getIntent().getStringExtra(UserGroupTypesLauncher.nameExtra);
        macAddress = getIntent().getStringExtra(UserGroupTypesLauncher.macAddressExtra);
        mode = getIntent().getStringExtra(UserGroupTypesLauncher.modeExtra);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(deviceName);
        TextView hint = findViewById(R.id.user_group_hint);
        // Any mode other than MODE_SHARE, including a missing one, shows the change-password hint.
        hint.setText(MODE_SHARE.equals(mode) ? R.string.user_group_share_hint : R.string.user_group_change_pass_hint);
    }

    private void setupItem(int viewId, int titleRes, UserSlot slot) {
        MenuItemView item = findViewById(viewId);
        item.setTitle(getString(titleRes));
        item.setOnClickListener(v -> onGroupSelected(slot));
    }

    private void onGroupSelected(UserSlot slot) {
        if (MODE_SHARE.equals(mode)) {
            shareModule(slot);
        } else if (MODE_CHANGE_PASS.equals(mode)) {
            ChangePasswordNavigation.open(this, deviceName, macAddress, slot.getId());
        }
    }

    /**
     * A field of the link: never null, and without the link's separators '|' and '^', which a
     * field cannot carry.
     */
    private static String field(String value) {
        // Replacing the separators rather than escaping them keeps the field count fixed; for
        // example, "Hall|A^B" becomes "Hall A B".
        return value == null ? "" : value.replace('|', ' ').replace('^', ' ');
    }

    /**
     * The link's one path segment is URL-encoded and then encoded again as a URI path segment,
     * because fromUri decodes twice (Uri.getPath, then URLDecoder).
     */
    static String buildShareLink(Context context, String address, String name, UserSlot slot)
            throws UnsupportedEncodingException {
        // Five stored values for the address, joined by '^' in the order the reader expects them.
        // A missing value becomes an empty field, so an address with nothing stored gives "^^^^".
        String extras = field(ProxiPreferences.getDescriptionPrefix(context, address))
                + "^" + field(ProxiPreferences.getIcon(context, address))
                + "^" + field(ProxiPreferences.getSecondChannelDeviceNamePrefix(context, address))
                + "^" + field(ProxiPreferences.getSecondChannelDescriptionPrefix(context, address))
                + "^" + field(ProxiPreferences.getSecondChannelIcon(context, address));
        // The slot goes in as its numeric id, and each '|' here separates the four top-level
        // parts.
        String data = field(address) + "|" + field(name) + "|" + slot.getId() + "|" + extras;
        // Worked example of the double encoding: URLEncoder turns '|' into "%7C", then appendPath
        // turns its '%' into "%25", giving "%257C". A space becomes '+' and then "%2B", and the
        // reader's two decodings turn it back into a space.
        return new Uri.Builder()
                .scheme("seed")
                .authority("share")
                .appendPath(URLEncoder.encode(data, "UTF-8"))
                .build()
                .toString();
    }

    private void shareModule(UserSlot slot) {
        String link;
        try {
            link = buildShareLink(this, macAddress, deviceName, slot);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, no chooser is shown and the tap has no visible effect.
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        // The link goes out as plain text through a chooser, so the user picks the app that
        // receives it.
        startActivity(Intent.createChooser(send, getString(R.string.user_group_share_chooser)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_types);
        StatusBarStyler.setupEdgeToEdge(this, R.id.root_view);
        // The extras must be read before setupToolbar, which sets the title from deviceName and
        // the hint from mode.
        readIntentExtras();
        setupToolbar();
        setupItem(R.id.admin_item, R.string.user_group_admin, UserSlot.ADMIN);
        setupItem(R.id.user_item, R.string.user_group_user, UserSlot.USER);
        setupItem(R.id.guest_item, R.string.user_group_guest, UserSlot.GUEST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
