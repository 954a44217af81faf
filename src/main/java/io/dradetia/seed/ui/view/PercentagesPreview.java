/*
 * A value preview with a large main value, a secondary line made of a number plus a unit, an
 * optional bottom image that replaces that line, and an arrow that can be hidden.
 * updateSecondaryText rebuilds the secondary line whenever the unit, the default or the current
 * secondary value changes, so those setters may be called in any order.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.navigation.DeviceUtils;

public class PercentagesPreview extends FrameLayout {
    String unitString;
    Integer defaultSecondaryValue;
    Integer secondaryValue;
    @BindView(2131296840)
    ImageView mBottomImage;
    @BindView(2131296839)
    ImageView mArrowImage;
    @BindView(2131296841)
    TextView mMainValue;
    @BindView(2131296842)
    TextView mSecondaryValue;

    public PercentagesPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * Picks secondaryValue first, then defaultSecondaryValue, then the unit alone: with no
     * secondary value, a default of 50 and the unit "%", the text is "50 %". Before setUnitString
     * is called, unitString is null and concatenation prints it as "null".
     */
    private void updateSecondaryText() {
        if(this.secondaryValue != null) {
            this.mSecondaryValue.setText(this.secondaryValue + " " + this.unitString);
        } else if(this.defaultSecondaryValue != null) {
            this.mSecondaryValue.setText(this.defaultSecondaryValue + " " + this.unitString);
        } else {
            this.mSecondaryValue.setText(this.unitString);
        }

    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(2131493018, this, true);
        ButterKnife.bind(this, this);
        DeviceUtils.setTextFont(this.mMainValue, this.getContext().getString(2131755148));
    }

    public void setDefaultSecondaryValue(Integer defaultSecondaryValue) {
        this.defaultSecondaryValue = defaultSecondaryValue;
        this.updateSecondaryText();
    }

    public void setUnitString(String unitString) {
        this.unitString = unitString;
        this.updateSecondaryText();
    }

    /**
     * Falls back to the default value, which stays set.
     */
    public void resetSecondaryValue() {
        this.secondaryValue = null;
        this.updateSecondaryText();
    }

    public void setMainValue(int mainValue) {
        this.mMainValue.setText(String.valueOf(mainValue));
    }

    public void setMainText(String text) {
        this.mMainValue.setText(text);
    }

    /**
     * No member of this class shows mSecondaryValue again, so this switch to the image is one-way.
     */
    public void setBottomImageResource(int resourceId) {
        this.mSecondaryValue.setVisibility(View.GONE);
        this.mBottomImage.setVisibility(View.VISIBLE);
        this.mBottomImage.setImageResource(resourceId);
    }

    public void setSecondaryValue(int secondaryValue) {
        this.secondaryValue = secondaryValue;
        this.updateSecondaryText();
    }

    public void setArrowHidden(boolean isHidden) {
        // INVISIBLE keeps the arrow's space, so the surrounding layout does not shift.
        this.mArrowImage.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }
}
