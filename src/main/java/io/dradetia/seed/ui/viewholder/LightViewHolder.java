/*
 * Binds one dimmable light row. setItem shows names, the power image and the lightness percentage.
 * Taps and picker choices go out through listener as toggleLight or setLightness. The picker
 * reports a preview value that only updates the preview widget, and a final value that is sent. A
 * factory or OTA notification, or a lightness of -1, hides the drawer and the preview.
 */
package io.dradetia.seed.ui.viewholder;

import app.viewstate.LightViewState;
import app.viewstate.ViewState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import io.dradetia.seed.R;

import app.navigation.BitmapUtils;

import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;
import io.dradetia.seed.ui.view.PercentagesSeekbarPicker;

public class LightViewHolder extends ControlViewHolder
{
    @BindView(2131296516)                       SwipeRevealLayout mSwipeLayout;
    @BindView(2131296509)                       FrameLayout       mDrawerContainer;
    @BindView(2131296508)                       TextView          mDescription;
    @BindView(2131296510)                       ImageView         mImage;
    @BindView(2131296511)                       PercentagesSeekbarPicker mLightnessPicker;
    @BindView(2131296512)                       PercentagesPreview mLightnessPreview;
    @BindView(2131296513)                       TextView          mName;
    @BindView(2131296515)                       ImageView         mNotificationImage;
    @BindView(2131296514)                       LockingLinearLayout mNameContainer;

    private LightViewState item;

    public LightViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
        showDrawer(mDrawerContainer);

        // The picker is handed disableSwipe and enableSwipe, so touches on its seekbar can switch
        // the row's swipe off and back on.
        mLightnessPicker.setSeekbarTouchListeners(this::disableSwipe, this::enableSwipe);
        mLightnessPreview.setBottomImageResource(R.drawable.icn_bulb);
    }

    /**
     * Factory is checked before OTA; either one hides the drawer and preview, and otherwise both
     * are shown again.
     */
    private void updateNotificationState()
    {
        if (hasFactoryNotification())
        {
            showFactoryIcon(mNotificationImage);
            hideControls();
        }
        else if (hasOtaNotification())
        {
            showOtaIcon(mNotificationImage);
            hideControls();
        }
        else
        {
            mNotificationImage.setVisibility(View.INVISIBLE);
            mLightnessPreview.setVisibility(View.VISIBLE);
            showDrawer(mDrawerContainer);
        }
    }

    public static ControlViewHolder create(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_light, parent, false);
        return new LightViewHolder(view);
    }

    /**
     * Used both for notifications and for an unknown lightness.
     */
    private void hideControls()
    {
        hideDrawer(mDrawerContainer);
        mLightnessPreview.setVisibility(View.INVISIBLE);
    }

    private void bindListeners()
    {
        mImage.setOnClickListener(v -> onImageClick(v));
        // The first callback sends the value and the second only moves the preview.
        mLightnessPicker.setListeners(this::onLightnessChanged, this::onLightnessPreviewChanged);
        mNameContainer.setOnClickListener(v -> onNameClicked(v));
        mNameContainer.setListeners(this::disableSwipe, this::enableSwipe);
        mNotificationImage.setOnClickListener(v -> onNotificationClicked(v));
    }

    private void onImageClick(View view)
    {
        togglePower();
    }

    /**
     * The value is passed on unchanged in whole percent, unlike the RGB bulb's fraction.
     */
    private void onLightnessChanged(int lightness)
    {
        setLightness(lightness);
    }

    /**
     * Updates only the preview; nothing is sent to listener.
     */
    private void onLightnessPreviewChanged(int lightness)
    {
        mLightnessPreview.setMainValue(lightness);
    }

    private void onNameClicked(View view)
    {
        onItemClick();
    }

    private void onNotificationClicked(View view)
    {
        onItemSettings();
    }

    private void setLightness(int lightness)
    {
        listener.setLightness(item, lightness);
    }

    private void togglePower()
    {
        listener.toggleLight(item);
    }

    @Override
    public void bind(ViewState vs)
    {
        // setItem runs first, so item is set before listeners that pass it on are attached.
        setItem(vs);
        bindListeners();
    }

    @Override
    public SwipeRevealLayout getSwipeLayout()
    {
        return mSwipeLayout;
    }

    @Override
    public void setItem(ViewState viewState)
    {
        super.setItem(viewState);
        // The cast throws ClassCastException for any other ViewState subtype.
        item = (LightViewState) viewState;

        setDimmed(item.isAvailable());
        // Must come before the -1 check below. The no-notification branch shows the drawer and
        // preview, and an unknown lightness then hides them again.
        updateNotificationState();

        mName.setText(item.getTypeName());
        mDescription.setText(item.getName());

        mImage.setImageBitmap(BitmapUtils.loadBitmapWithDefault(context, item.getRoom(), item.getStatusText(), item.isPowerOn() ? "_on.png" : "_common.png"));

        // -1 means the lightness is not known
        if (item.getLightness() == -1)
        {
            hideControls();
        }
        else
        {
            // Picker and preview get the same percentage.
            mLightnessPicker.setValue(item.getLightness());
            mLightnessPreview.setMainValue(item.getLightness());
        }
    }

    /**
     * Fades the image and picker to 20%, puts the picker into waiting and disables the image,
     * which stops power toggles.
     */
    protected void setDimmed(boolean dimmed)
    {
        mImage.setAlpha(dimmed ? 0.2f : 1.0f);
        mImage.setEnabled(!dimmed);
        mLightnessPicker.setAlpha(dimmed ? 0.2f : 1.0f);
        mLightnessPicker.setWaiting(dimmed);
    }
}
