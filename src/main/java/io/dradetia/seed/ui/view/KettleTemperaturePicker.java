/*
 * A row of four KettleTemperatureButtons, bound by ButterKnife from the inflated layout, that are
 * always driven together. The listener, the waiting state, the set point and the current
 * temperature are each pushed to every button in the list. setSetpoint leaves reached buttons
 * alone, and setCurrentTemperature leaves the active one alone.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindViews;
import butterknife.ButterKnife;

import java.util.Iterator;
import java.util.List;

public class KettleTemperaturePicker extends LinearLayout {
	@BindViews({2131296658, 2131296659, 2131296660, 2131296661})
	List<KettleTemperatureButton> mButtons;

	public KettleTemperaturePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	private void initView() {
		LayoutInflater.from(this.getContext()).inflate(2131493016, this, true);
		// Fills mButtons through KettleTemperaturePicker_ViewBinding; the list is null until this
		// returns.
		ButterKnife.bind(this, this);
	}

	public void setListener(
			KettleTemperatureButton.TemperatureSelectedListener listener) {
		Iterator iterator = this.mButtons.iterator();

		while (iterator.hasNext()) {
			KettleTemperatureButton button = (KettleTemperatureButton) iterator
					.next();
			button.setOnTemperatureSelectedListener(listener);
		}

	}

	/**
	 * setState calls setEnabled, so a later setSetpoint or setCurrentTemperature call re-enables
	 * buttons that this disabled, and setWaiting(false) re-enables TEMPERATURE_REACHED buttons.
	 */
	public void setWaiting(boolean waiting) {
		this.setAlpha(waiting ? 0.2F : 1.0F);
		Iterator iterator = this.mButtons.iterator();

		while (iterator.hasNext()) {
			KettleTemperatureButton button = (KettleTemperatureButton) iterator
					.next();
			button.setEnabled(!waiting);
		}

	}

	public void setSetpoint(int temperature) {
		Iterator iterator = this.mButtons.iterator();

		while (iterator.hasNext()) {
			KettleTemperatureButton button = (KettleTemperatureButton) iterator
					.next();
			// Example: if the buttons hold 70, 80, 90 and 100 and the set point is 90, the 90
			// button turns ACTIVE even if it was TEMPERATURE_REACHED; the others return to NORNAL
			// unless they are reached.
			if (button.getTemperatureValue() == temperature) {
				button.setState(KettleTemperatureButton.ButtonState.ACTIVE);
			} else if (!button.getState().equals(
					KettleTemperatureButton.ButtonState.TEMPERATURE_REACHED)) {
				button.setState(KettleTemperatureButton.ButtonState.NORNAL);
			}
		}
	}

	public void setCurrentTemperature(int temperature) {
		Iterator iterator = this.mButtons.iterator();

		while (iterator.hasNext()) {
			KettleTemperatureButton button = (KettleTemperatureButton) iterator
					.next();
			// Reached wins over ACTIVE. At 85 the 70 and 80 buttons become TEMPERATURE_REACHED and
			// disabled, while 90 and 100 fall back to NORNAL unless ACTIVE. A drop in temperature
			// therefore clears reached buttons above it.
			if (button.getTemperatureValue() <= temperature) {
				button.setState(KettleTemperatureButton.ButtonState.TEMPERATURE_REACHED);
			} else if (!button.getState().equals(
					KettleTemperatureButton.ButtonState.ACTIVE)) {
				button.setState(KettleTemperatureButton.ButtonState.NORNAL);
			}
		}
	}
}
