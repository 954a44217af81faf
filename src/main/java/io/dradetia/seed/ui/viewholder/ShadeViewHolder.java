/*
 * Shows a shade row from a ShadeViewState: a name and description, an image with two move buttons,
 * a position picker and preview, error icons, and a drawer inside a swipe layout. setItem redraws
 * everything from the state and initActions attaches the handlers, with bind running them in that
 * order. Button presses send move requests and a released picker sends the chosen position, each
 * through the listener. Taps on the name or the notification icon go to the base class's click
 * forwards.
 */
package io.dradetia.seed.ui.viewholder;

import app.device.CalibrationState;

import app.viewstate.ShadeViewState;
import app.viewstate.ViewState;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import app.navigation.BitmapUtils;
import app.navigation.DeviceImages;

import io.dradetia.seed.R;
import io.dradetia.seed.ui.view.LockingLinearLayout;
import io.dradetia.seed.ui.view.PercentagesPreview;
import io.dradetia.seed.ui.view.PercentagesSeekbarPicker;
import io.dradetia.seed.ui.view.ShadeImageWithTwoButtons;

public class ShadeViewHolder extends ControlViewHolder {

    private static final String TAG = "ShadeViewHolder";

    /**
     * Last position taken from a calibrated state; uncalibrated states leave it unchanged.
     */
    private int position;

    @BindView(R.id.drawer_max)
    FrameLayout mDrawerContainer;

    @BindView(R.id.swiper)
    SwipeRevealLayout mSwipeLayout;

    @BindView(R.id.tv_control_name)
    TextView mName;

    @BindView(R.id.iv_settings)
    ShadeImageWithTwoButtons mImageWithButtons;

    @BindView(R.id.ll_name_container)
    LockingLinearLayout mNameContainer;

    @BindView(R.id.tv_pos_curr)
    PercentagesPreview mPositionPreview;

    @BindView(R.id.pp_main)
    PercentagesSeekbarPicker mPositionPicker;

    @BindView(R.id.iv_notification_shade)
    ImageView mNotificationImage;

    @BindView(R.id.tv_control_description)
    TextView mDescription;

    @BindView(R.id.iv_temp_error)
    ImageView mTempErrorImage;

    @BindView(R.id.iv_overload_error)
    ImageView mOverloadErrorImage;

    private ShadeViewState data;

    public ShadeViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Touching the seekbar turns row swiping off until release, so dragging the picker does
        // not also swipe the row.
        mPositionPicker.setSeekbarTouchListeners(this::disableSwipe, this::enableSwipe);
        mPositionPreview.setUnitString(context.getString(R.string.shade_percentage));
        mPositionPreview.setDefaultSecondaryValue(0);
        // drawerHidden starts true, so this applies the full drawer width before any state
        // arrives.
        showDrawer(mDrawerContainer);
    }

    private void refreshState() {
        // Either notification hides the drawer and the position preview. With no notification, the
        // preview and the drawer come back.
        if (hasFactoryNotification()) {
            showFactoryIcon(mNotificationImage);
            hideDrawerAndPreview();
        } else if (hasOtaNotification()) {
            showOtaIcon(mNotificationImage);
            hideDrawerAndPreview();
        } else {
            this.mNotificationImage.setVisibility(View.INVISIBLE);
            mPositionPreview.setVisibility(View.VISIBLE);
            showDrawer(mDrawerContainer);
        }
    }

    public static ControlViewHolder create(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cell_shade, parent, false);
        return new ShadeViewHolder(view);
    }

    private void hideDrawerAndPreview() {
        hideDrawer(mDrawerContainer);
        mPositionPreview.setVisibility(View.INVISIBLE);
    }

    private void initActions() {
        mImageWithButtons.setListener(this::onButtonClick);
        mPositionPicker.setListeners(this::onPositionPicked, this::onPositionChanged);
        mNameContainer.setOnClickListener(this::onNameClick);
        // Applies the same swipe lock as the picker while the name container is being touched.
        mNameContainer.setListeners(this::disableSwipe, this::enableSwipe);

        mNotificationImage.setOnClickListener(this::onNotificationClick);
    }

    // While standing by, button 0 moves down and button 1 moves up; any press while moving stops.
    private void onButtonClick(final int index) {
        // In standby, indices other than 0 and 1 send nothing.
        if (data.getMovingState() == ShadeViewState.MovingState.STAND_BY) {
            switch (index) {
                case 0:
                    sendMove(CalibrationState.MOVING_DOWN);
                    break;
                case 1:
                    sendMove(CalibrationState.MOVING_UP);
                    break;
            }
        } else {
            sendMove(CalibrationState.STAND_BY);
        }
    }

    private void onPositionPicked(final int value) {
        Log.d(TAG, "initActions: picked position " + value);
        // The preview goes back to the last reported position rather than the picked value. The
        // new value is only sent to the listener here.
        mPositionPreview.setMainValue(this.position);
        sendPosition(value);
    }

    private void onPositionChanged(final int value) {
        Log.d(TAG, "initActions: change position " + value);
        // Tracks the picker while it moves, without sending anything.
        mPositionPreview.setMainValue(value);
    }

    private void onNameClick(final View ignored) {
        this.onItemClick();
    }

    private void onNotificationClick(final View v) {
        this.onItemSettings();
    }

    private void sendPosition(int value) {
        listener.onPositionSelected(data, value);
    }

    private void updateImage(final ShadeViewState.MovingState movingState) {
        switch (movingState) {
            case STAND_BY:
                // Standby loads the room's status image with "_state_0.png" through
                // loadBitmapWithDefault. Moving up or down shows a fixed asset image instead.
                mImageWithButtons.setImageBitmap(BitmapUtils.loadBitmapWithDefault(context, data.getRoom(), data.getStatusText(), "_state_0.png"));
                break;
            case UP:
                mImageWithButtons.setImageBitmap(BitmapUtils.loadAssetBitmap(context, DeviceImages.DefaultStateImages.defaultStateImage2));
                break;
            case DOWN:
                mImageWithButtons.setImageBitmap(BitmapUtils.loadAssetBitmap(context, DeviceImages.DefaultStateImages.defaultStateImage1));
                break;
        }
    }

    private void sendMove(final CalibrationState state) {
        listener.onMoveRequested(data, state);
    }

    @Override
    public void bind(final ViewState state) {
        setItem(state);
        initActions();
    }

    @Override
    public SwipeRevealLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    @Override
    public void setItem(@NonNull final ViewState state) {
        super.setItem(state);
        // The cast assumes this holder only receives a ShadeViewState.
        this.data = (ShadeViewState) state;
        setDisabledState(this.data.isAvailable());
        // Runs before the calibration check below, which calls showDrawer or hideDrawer again, so
        // the calibration state decides the drawer in the end.
        refreshState();
        mName.setText(this.data.getTypeName());
        mDescription.setText(this.data.getName());

        // The secondary value shows the target position only while the shade is moving.
        if (data.getMovingState() == ShadeViewState.MovingState.STAND_BY) {
            mPositionPreview.resetSecondaryValue();
        } else {
            mPositionPreview.setSecondaryValue(data.getTargetPosition());
        }
        updateImage(data.getMovingState());
        // GONE rather than INVISIBLE, so a hidden error icon frees its space.
        mOverloadErrorImage.setVisibility(this.data.isErrorOverload() ? View.VISIBLE : View.GONE);
        mTempErrorImage.setVisibility(this.data.isErrorTemp() ? View.VISIBLE : View.GONE);
        if (data.isCalibrated()) {
            position = data.getPosition();
            mPositionPicker.setValue(position);
            mPositionPreview.setMainValue(position);
            showDrawer(mDrawerContainer);
            mPositionPreview.setArrowHidden(false);
        } else {
            hideDrawer(mDrawerContainer);
            mPositionPreview.setMainText("-");
            mPositionPreview.setArrowHidden(true);
        }
    }

    protected void setDisabledState(final boolean disabled) {
        mImageWithButtons.setAlpha(disabled ? 0.2f : 1.f);
        mImageWithButtons.setEnabled(!disabled);
        mPositionPicker.setAlpha(disabled ? 0.2f : 1.f);
        // The picker is put into waiting mode rather than disabled, while the image with buttons
        // is disabled outright.
        mPositionPicker.setWaiting(disabled);
    }


}
