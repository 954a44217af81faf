package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

public class KettleTemperaturePicker_ViewBinding implements Unbinder {
	private KettleTemperaturePicker target;

	public KettleTemperaturePicker_ViewBinding(
			KettleTemperaturePicker target, View source) {
		this.target = target;
		target.mButtons = Utils.listFilteringNull(new KettleTemperatureButton[] {
				(KettleTemperatureButton) Utils.findRequiredViewAsType(source,
						2131296658, "field 'mButtons'",
						KettleTemperatureButton.class),
				(KettleTemperatureButton) Utils.findRequiredViewAsType(source,
						2131296659, "field 'mButtons'",
						KettleTemperatureButton.class),
				(KettleTemperatureButton) Utils.findRequiredViewAsType(source,
						2131296660, "field 'mButtons'",
						KettleTemperatureButton.class),
				(KettleTemperatureButton) Utils.findRequiredViewAsType(source,
						2131296661, "field 'mButtons'",
						KettleTemperatureButton.class) });
	}

	/**
	 * Does nothing, so target keeps its button list after unbinding.
	 */
	public void unbind() {
	}
}
