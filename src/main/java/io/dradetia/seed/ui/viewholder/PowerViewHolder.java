/*
 * Shows a power row with one or two channels from a MultiChannelViewState. setItem fills the name,
 * description and image slots of both channels, sets the notification icon and hides the second
 * row when fewer than two channels are active. initActions then attaches the click handlers, and
 * bind runs the two in that order. A tap on a channel image sends that channel's index to the
 * listener's power toggle, a tap on either name container opens the item, and the notification
 * icon opens its settings.
 */
package io.dradetia.seed.ui.viewholder;

import app.viewstate.MultiChannelViewState;
import app.viewstate.ViewState;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import app.navigation.BitmapUtils;

import io.dradetia.seed.ProxiApplication;
import io.dradetia.seed.R;

import java.util.List;

public class PowerViewHolder extends ControlViewHolder {

    /**
     * Each list keeps the order of its ids, so index 0 is the first channel and index 1 the
     * second.
     */
    @BindViews({R.id.tv_power_name, R.id.tv_control_name_second})
    List<TextView> mNames;

    @BindViews({R.id.tv_power_description, R.id.tv_control_description_second})
    List<TextView> mDescription;

    @BindViews({R.id.iv_power, R.id.iv_power_second})
    List<ImageView> mImages;

    @BindViews({R.id.ll_power_name_container, R.id.ll_name_container_second})
    List<LinearLayout> mNameContainers;

    @BindView(R.id.rl_power_second_row)
    RelativeLayout mSecondRow;

    @BindView(R.id.iv_notification_power)
    ImageView mNotificationImage;

    protected MultiChannelViewState data;
    protected boolean[] imageStates = new boolean[2];

    public PowerViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Channel 0 takes its image name from the status text and channel 1 from the second-channel
     * image name. The suffix follows that channel's power-on flag, so channel 1 switched on loads
     * the second-channel name with "_on.png".
     */
    private Bitmap loadImage(final int channel) {
        return BitmapUtils.loadBitmapWithDefault(
                this.context,
                this.data.getRoom(),
                channel == 0 ? this.data.getStatusText() : this.data.getSecondChannelImageName(),
                this.data.getChannelsPowerOnList()[channel] ? "_on.png" : "_common.png"
        );
    }

    private void updateNotification() {
        // The factory icon wins when both notifications apply. INVISIBLE keeps the icon's space in
        // the layout.
        if (hasFactoryNotification()) {
            showFactoryIcon(mNotificationImage);
        } else if (hasOtaNotification()) {
            showOtaIcon(mNotificationImage);
        } else {
            mNotificationImage.setVisibility(View.INVISIBLE);
        }
    }

    private void togglePower(final int channel) {
        // Calls the listener without a null check, so setListener must run before any power tap.
        this.listener.onPowerToggled(this.data, channel);
    }

    public static ControlViewHolder create(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.cell_power, parent, false);
        return new PowerViewHolder(view);
    }

    private void initActions() {
        // Only active channels get image listeners, and the active count may not exceed the two
        // bound images.
        for (int i = 0; i < this.data.getActiveChannelsCount(); i++) {
            // Copied into a final local so that each lambda captures its own channel index.
            final int channel = i;
            mImages.get(i).setOnClickListener(view -> onImageClick(channel, view));
        }
        for (final LinearLayout nameContainer : mNameContainers) {
            nameContainer.setOnClickListener(this::onNameClick);
        }
        this.mNotificationImage.setOnClickListener(this::onNotificationClick);
    }

    private void onImageClick(final int channel, final View view) {
        togglePower(channel);
    }

    private void onNameClick(final View view) {
        onItemClick();
    }

    private void onNotificationClick(final View v) {
        this.onItemSettings();
    }

    @Override
    public void bind(final ViewState state) {
        setItem(state);
        initActions();
    }

    @Override
    public void setItem(@NonNull final ViewState state) {
        super.setItem(state);
        // The cast assumes this holder only receives a MultiChannelViewState. data must be set
        // before setDisabledState runs, because that method reads the active channel count from
        // it.
        this.data = (MultiChannelViewState) state;
        setDisabledState(this.data.isAvailable());
        updateNotification();

        // Rows with fewer than two active channels hide the second row; others show it again.
        mSecondRow.setVisibility(data.getActiveChannelsCount() < 2 ? View.GONE : View.VISIBLE);

        final String typeName = this.data.getTypeName();
        String textToSet = typeName;

        if ("ocea".equalsIgnoreCase(typeName)) textToSet = ProxiApplication.getInstance().getString(R.string.on_cloud);

        this.mNames.get(0).setText(textToSet);
        this.mNames.get(1).setText(this.data.getSecondChannelName());

        this.mDescription.get(0).setText(this.data.getName());
        this.mDescription.get(1).setText(this.data.getSecondChannelDescription());

        this.mImages.get(0).setImageBitmap(loadImage(0));
        // Both images load even when only one channel is active, so the power-on list needs at
        // least two entries.
        this.mImages.get(1).setImageBitmap(loadImage(1));
    }

    // Dims and disables the channel images while the flag is set.
    protected void setDisabledState(final boolean disabled) {
        // Only active channels are touched. With one channel, the second image keeps whatever
        // enabled state and alpha it had before.
        for (int i = 0; i < data.getActiveChannelsCount(); i++) {
            this.mImages.get(i).setEnabled(!disabled);
            this.mImages.get(i).setAlpha(disabled ? 0.2f : 1);
        }
    }
}
