/*
 * Binds one kettle row. setItem shows the state's names, power image, keep-warm icon and current
 * and target temperature. Taps and picker choices go out through listener.setKettleTemperature as
 * a temperature plus a keep-warm flag. The code sends a temperature of 0 as off, both from a tap
 * on a powered kettle and from picking the current target again. A factory or OTA notification
 * hides the drawer and temperature preview in favour of its icon.
 */
package io.dradetia.seed.ui.viewholder;

import app.viewstate.KettleViewState;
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

import io.dradetia.seed.ui.view.KettleTemperaturePicker;
import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;

public class KettleViewHolder extends ControlViewHolder
{
    @BindView(2131296507)                           SwipeRevealLayout mSwipeLayout;
    @BindView(2131296499)                           FrameLayout       mDrawerContainer;
    @BindView(2131296502)                           TextView          mName;
    @BindView(2131296505)                           KettleTemperaturePicker mKettleTemperaturePicker;
    @BindView(2131296506)                           PercentagesPreview mKettleTemperaturePreview;
    @BindView(2131296500)                           ImageView         mImage;
    @BindView(2131296501)                           ImageView         mKeepTempImage;
    @BindView(2131296504)                           ImageView         mNotificationImage;
    @BindView(2131296503)                           LockingLinearLayout mNameContainer;
    @BindView(2131296498)                           TextView          mDescription;

    /**
     * State from the last setItem; onImageClick and onTemperatureChanged read power and target
     * temperature from it.
     */
    private KettleViewState item;

    public KettleViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
        showDrawer(mDrawerContainer);

        // The preview's secondary value defaults to 100, and its unit is the localized degrees
        // string.
        mKettleTemperaturePreview.setDefaultSecondaryValue(100);
        mKettleTemperaturePreview.setUnitString(context.getString(R.string.degrees_symbol));
    }

    /**
     * Factory is checked before OTA. Either one hides the drawer and preview; otherwise both are
     * shown again. The picker's visibility is not changed here.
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
            mKettleTemperaturePreview.setVisibility(View.VISIBLE);
            showDrawer(mDrawerContainer);
        }
    }

    public static ControlViewHolder create(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_kettle, parent, false);
        return new KettleViewHolder(view);
    }

    /**
     * Hides the drawer and temperature preview only.
     */
    private void hideControls()
    {
        hideDrawer(mDrawerContainer);
        mKettleTemperaturePreview.setVisibility(View.INVISIBLE);
    }

    private void bindListeners()
    {
        mImage.setOnClickListener(v -> onImageClick(v));
        // The long press has its own handler, whose return value keeps the tap toggle from
        // following it.
        mImage.setOnLongClickListener(v -> onImageLongClick(v));
        mKettleTemperaturePicker.setListener(this::onTemperatureChanged);
        mNameContainer.setOnClickListener(v -> onNameClicked(v));
        mNameContainer.setListeners(this::disableSwipe, this::enableSwipe);
        mNotificationImage.setOnClickListener(v -> onNotificationClicked(v));
    }

    /**
     * Toggles power. When the kettle is on it sends 0, and when it is off it sends 100, both
     * without keep-warm.
     */
    private void onImageClick(View view)
    {
        if (item.isPowerOn())
        {
            setTemperature(0, false);
        }
        else
        {
            setTemperature(100, false);
        }
    }

    private boolean onImageLongClick(View view)
    {
        // Regardless of state, long click will set temperature to maximum and enable keep heat.
        setTemperature(100, true);
        // Returning true consumes the long press, so Android does not also deliver a click and
        // onImageClick does not run after it.
        return true;
    }

    /**
     * With a target of 80, picking 80 without keep-warm sends 0. Picking 80 with keep-warm sends
     * 80 and true. Picking 90 sends 90 either way.
     */
    private void onTemperatureChanged(int temperature, boolean keepTemperature)
    {
        // Picking the current target again without keep heat switches the kettle off.
        setTemperature(temperature != item.getTargetTemp() || keepTemperature ?
                temperature : 0, keepTemperature);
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
     * Every kettle command goes out here with the state object it was built from.
     */
    private void setTemperature(int temperature, boolean keepTemperature)
    {
        listener.setKettleTemperature(item, temperature, keepTemperature);
    }

    @Override
    public void bind(ViewState vs)
    {
        // setItem runs first, so item is set before the listeners that read it are attached.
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
        item = (KettleViewState) viewState;

        setDimmed(item.isAvailable());
        updateNotificationState();

        mName.setText(item.getTypeName());
        mDescription.setText(item.getName());
        // INVISIBLE keeps the icon's space reserved, so the row layout does not shift when
        // keep-warm changes.
        mKeepTempImage.setVisibility(item.isKeepingTemp() ? View.VISIBLE : View.INVISIBLE);

        // The suffix follows power, "_on.png" when on and "_common.png" otherwise.
        mImage.setImageBitmap(BitmapUtils.loadBitmapWithDefault(context, item.getRoom(), item.getStatusText(), item.isPowerOn() ? "_on.png" : "_common.png"));

        // The picker and preview show the current temperature; the picker also marks the target
        // that onTemperatureChanged compares against.
        int progress = item.getTemperature();
        mKettleTemperaturePicker.setCurrentTemperature(progress);
        mKettleTemperaturePicker.setSetpoint(item.getTargetTemp());
        mKettleTemperaturePreview.setMainValue(progress);
        // Setting button states enables them again, so a pending command disables them here.
        if (item.isAvailable()) mKettleTemperaturePicker.setWaiting(true);
    }

    /**
     * Fades the picker, keep-warm icon and image to 20% and puts the picker into waiting. Only the
     * image is disabled, which stops both its tap and its long press.
     */
    protected void setDimmed(boolean dimmed)
    {
        mKettleTemperaturePicker.setAlpha(dimmed ? 0.2f : 1.0f);
        mKettleTemperaturePicker.setWaiting(dimmed);
        mKeepTempImage.setAlpha(dimmed ? 0.2f : 1.0f);
        mImage.setAlpha(dimmed ? 0.2f : 1.0f);
        mImage.setEnabled(!dimmed);
    }
}
