/*
 * Binds one plug row that has no picker or drawer. setItem shows the names and a power image, and
 * a tap on the image sends listener.togglePlug. Taps on the name or the notification icon open the
 * item or its settings. Notifications only swap the icon and hide nothing else.
 */
package io.dradetia.seed.ui.viewholder;

import app.viewstate.PlugViewState;
import app.viewstate.ViewState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.dradetia.seed.R;

import app.navigation.BitmapUtils;

public class PlugViewHolder extends ControlViewHolder
{
    @BindView(2131296520)               TextView mName;
    @BindView(2131296518)               ImageView mImage;
    @BindView(2131296522)               ImageView mNotificationImage;
    @BindView(2131296521)               LinearLayout mNameContainer;
    @BindView(2131296517)               TextView mDescription;

    private PlugViewState item;

    public PlugViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Factory is checked before OTA. Only the icon changes, since this row has no controls to
     * hide.
     */
    private void updateNotificationState()
    {
        if (hasFactoryNotification())
        {
            showFactoryIcon(mNotificationImage);
        }
        else if (hasOtaNotification())
        {
            showOtaIcon(mNotificationImage);
        }
        else
        {
            mNotificationImage.setVisibility(View.INVISIBLE);
        }
    }

    public static ControlViewHolder create(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_plug, parent, false);
        return new PlugViewHolder(view);
    }

    private void onImageClick(View view)
    {
        listener.togglePlug(item);
    }

    private void onNameClicked(View view)
    {
        onItemClick();
    }

    private void onNotificationClicked(View view)
    {
        onItemSettings();
    }

    /**
     * The name container is a plain LinearLayout here, so it gets no swipe callbacks.
     */
    private void bindListeners()
    {
        mImage.setOnClickListener(v -> onImageClick(v));
        mNameContainer.setOnClickListener(v -> onNameClicked(v));
        mNotificationImage.setOnClickListener(v -> onNotificationClicked(v));
    }

    @Override
    public void bind(ViewState vs)
    {
        // setItem runs first, so item is set before the image tap can send it.
        setItem(vs);

        bindListeners();
    }

    @Override
    public void setItem(ViewState viewState)
    {
        super.setItem(viewState);
        item = (PlugViewState) viewState;
        setDimmed(item.isAvailable());
        updateNotificationState();

        mName.setText(item.getTypeName());

        mDescription.setText(item.getName());

        // The suffix follows power, "_on.png" when on and "_common.png" otherwise.
        mImage.setImageBitmap(BitmapUtils.loadBitmapWithDefault(context, item.getRoom(), item.getStatusText(), item.isPowerOn() ? "_on.png" : "_common.png"));
    }

    /**
     * Only the image is faded to 20% and disabled, so taps stop toggling the plug while it is
     * dimmed.
     */
    protected void setDimmed(boolean dimmed)
    {
        mImage.setAlpha(dimmed ? 0.2f : 1.0f);
        mImage.setEnabled(!dimmed);
    }
}
