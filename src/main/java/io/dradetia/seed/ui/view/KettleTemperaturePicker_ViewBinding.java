/*
 * Binding that ButterKnife.bind runs for KettleTemperaturePicker: it looks up the four temperature
 * buttons in the inflated view and stores them, in order, as target.mButtons.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class KettleTemperaturePicker_ViewBinding implements Unbinder {
	private KettleTemperaturePicker target;

	public KettleTemperaturePicker_ViewBinding(
			KettleTemperaturePicker target, View source) {
		this.target = target;
		// findRequiredViewAsType fails with a message naming field 'mButtons' if a button is
		// missing or of another type; listFilteringNull then drops any null entries.
		target.mButtons = Utils.listFilteringNull(new KettleTemperatureButton[] {
				Utils.findRequiredViewAsType(source,
						R.id.kettle_temp_button_1, "field 'mButtons'",
						KettleTemperatureButton.class),
				Utils.findRequiredViewAsType(source,
						R.id.kettle_temp_button_2, "field 'mButtons'",
						KettleTemperatureButton.class),
				Utils.findRequiredViewAsType(source,
						R.id.kettle_temp_button_3, "field 'mButtons'",
						KettleTemperatureButton.class),
				Utils.findRequiredViewAsType(source,
						R.id.kettle_temp_button_4, "field 'mButtons'",
						KettleTemperatureButton.class) });
	}

	public void unbind() {
	}
}
