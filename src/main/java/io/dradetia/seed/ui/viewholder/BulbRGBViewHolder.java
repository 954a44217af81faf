/*
 * Binds one RGB bulb row. setItem copies a BulbRgbViewState into the name, description, power
 * image, colour picker and lightness picker, and user gestures go back out through listener as
 * setBulbColor or toggleBulb calls. The colour pair (mode 0) and the lightness pair (mode 1) share
 * the row, and a tap on the right container switches between them. The hsl array read from the
 * state feeds both pickers, so a colour pick keeps the current lightness and a lightness pick
 * keeps the current hue and saturation. A factory or OTA notification replaces the controls with
 * its icon.
 */
package io.dradetia.seed.ui.viewholder;

import app.viewstate.BulbRgbViewState;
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

import app.navigation.HueBarDrawable;

import io.dradetia.seed.ui.view.ColorPicker;
import io.dradetia.seed.ui.view.ColorPreview;
import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;
import io.dradetia.seed.ui.view.PercentagesSeekbarPicker;

public class BulbRGBViewHolder extends ControlViewHolder
{
    @BindView(2131296484)                       SwipeRevealLayout mSwipeLayout;
    @BindView(2131296476)                       FrameLayout       mDrawerContainer;
    @BindView(2131296483)                       FrameLayout       mRightContainer;
    @BindView(2131296475)                       TextView          mDescription;
    @BindView(2131296477)                       ImageView         mImage;
    @BindView(2131296473)                       ColorPicker       mColorPicker;
    @BindView(2131296474)                       ColorPreview      mColorPreview;
    @BindView(2131296478)                       PercentagesSeekbarPicker mLightnessPicker;
    @BindView(2131296479)                       PercentagesPreview mLightnessPreview;
    @BindView(2131296480)                       TextView          mName;
    @BindView(2131296482)                       ImageView         mNotificationImage;
    @BindView(2131296481)                       LockingLinearLayout mNameContainer;

    /**
     * Chooses the visible pair: 0 shows colour picker and preview, 1 shows lightness picker and
     * preview, as applied by updateControlVisibility.
     */
    private int mode = 0;

    /**
     * Last colour from the view state as hue, saturation and lightness. Index 2 is a fraction that
     * setItem multiplies by 100 for the pickers and onLightnessPicked divides back. Null until the
     * first setItem.
     */
    private double[] hsl;

    private BulbRgbViewState item;

    public BulbRGBViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
        // Both pickers are handed disableSwipe and enableSwipe, so touches on them can switch the
        // row's swipe off and back on.
        mColorPicker.setLockListeners(this::disableSwipe, this::enableSwipe);
        mLightnessPicker.setSeekbarTouchListeners(this::disableSwipe, this::enableSwipe);
        mLightnessPreview.setBottomImageResource(R.drawable.icn_bulb);
    }

    /**
     * A factory notification is checked before OTA. Either one shows its icon and calls
     * hideControls. Otherwise the icon goes invisible and updateControlVisibility brings back the
     * pair for the current mode, undoing an earlier hideControls.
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
            showDrawer(mDrawerContainer);
            updateControlVisibility();
        }
    }

    public static ControlViewHolder create(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_bulb_rgb, parent, false);
        return new BulbRGBViewHolder(view);
    }

    // RGB

    private double getLightnessFactor(double[] hsl)
    {
        // Zero saturation is previewed at full lightness, colours at half.
        return hsl[1] == 0 ? 1 : 0.5;
    }

    /**
     * Hides the drawer and both previews whatever the current mode is.
     */
    private void hideControls()
    {
        hideDrawer(mDrawerContainer);
        mColorPreview.setVisibility(View.INVISIBLE);
        mLightnessPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on every bind. Android's setOnClickListener replaces the previous click listener, so
     * rebinding a recycled holder does not stack click handlers.
     */
    private void bindListeners()
    {
        mRightContainer.setOnClickListener(v -> toggleMode(v));
        mImage.setOnClickListener(v -> onImageClick(v));
        mColorPicker.setColorListeners(this::onColorPicked, this::onColorPreviewChanged);
        mLightnessPicker.setListeners(this::onLightnessPicked, this::onLightnessPreviewChanged);
        mNameContainer.setListeners(this::disableSwipe, this::enableSwipe);
        mNameContainer.setOnClickListener(v -> onNameClicked(v));
        mNotificationImage.setOnClickListener(v -> onNotificationClicked(v));
    }

    /**
     * Flips between colour (0) and lightness (1) and reapplies visibility at once.
     */
    private void toggleMode(View view)
    {
        mode = mode == 0 ? 1 : 0;
        updateControlVisibility();
    }

    private void onImageClick(View view)
    {
        togglePower();
    }

    /**
     * Takes hue and saturation from the picker but lightness from the stored state. For example, a
     * pick of {0.3, 1, x} with stored lightness 0.75 sends {0.3, 1, 0.75}. this.hsl must already
     * be set by setItem.
     */
    private void onColorPicked(double[] hsl)
    {
        applyHsl(hsl[0], hsl[1], this.hsl[2]);
    }

    /**
     * Updates only the colour preview; no command is sent from here.
     */
    private void onColorPreviewChanged(int[] color)
    {
        mColorPreview.setColor(color);
    }

    /**
     * The picker works in whole percent, so 40 becomes 0.4 and is sent with the stored hue and
     * saturation.
     */
    private void onLightnessPicked(int lightness)
    {
        applyHsl(hsl[0], hsl[1], lightness / 100.0);
    }

    /**
     * Updates only the percentage preview; setBulbColor is not called.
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

    /**
     * Builds a new array for each call, so this.hsl keeps the last state value until setItem
     * replaces it.
     */
    private void applyHsl(double hue, double saturation, double brightness)
    {
        listener.setBulbColor(item, new double[]{hue, saturation, brightness});
    }

    private void updateControlVisibility()
    {
        mLightnessPicker.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
        mLightnessPreview.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
        mColorPicker.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
        mColorPreview.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void togglePower()
    {
        listener.toggleBulb(item);
    }

    @Override
    public void bind(ViewState vs)
    {
        // setItem runs before listeners are attached, so item and hsl are assigned before any
        // callback can read them.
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
        // The cast throws ClassCastException if another ViewState subtype is passed in.
        item = (BulbRgbViewState) viewState;

        setDimmed(item.isAvailable());
        // In the no-notification case this also restores the pickers' visibility for the current
        // mode.
        updateNotificationState();

        mName.setText(item.getTypeName());
        mDescription.setText(item.getName());

        // The image file suffix follows power, "_on.png" when on and "_common.png" otherwise,
        // looked up with the room and status text.
        mImage.setImageBitmap(BitmapUtils.loadBitmapWithDefault(context, item.getRoom(), item.getStatusText(), item.isPowerOn() ? "_on.png" : "_common.png"));

        hsl = item.getOutputColorHsl();

        // The preview ignores the stored lightness. Saturation 0 uses 1 and any colour uses 0.5,
        // so hsl {0.6, 0.8, 0.2} is previewed as {0.6, 0.8, 0.5}.
        int[] color = HueBarDrawable.hslToRgb(hsl[0], hsl[1], getLightnessFactor(hsl));
        mColorPreview.setColor(color);
        mColorPicker.setColor(hsl);

        // The cast truncates, so 0.756 gives 75, and both lightness widgets get the same integer.
        int p = (int) (hsl[2] * 100);
        mLightnessPicker.setValue(p);
        mLightnessPreview.setMainValue(p);
    }

    /**
     * Fades the image and both pickers to 20% and puts the pickers into waiting. It also stores
     * the flag in the inherited pending field and disables the image, which blocks togglePower
     * taps.
     */
    protected void setDimmed(boolean dimmed)
    {
        this.pending = dimmed;
        mImage.setAlpha(dimmed ? 0.2f : 1.0f);
        mImage.setEnabled(!dimmed);
        mColorPicker.setAlpha(dimmed ? 0.2f : 1.0f);
        mColorPicker.setWaiting(dimmed);
        mLightnessPicker.setAlpha(dimmed ? 0.2f : 1.0f);
        mLightnessPicker.setWaiting(dimmed);
    }
}
