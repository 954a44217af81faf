package io.dradetia.seed.ui.view;

import app.ui.ViewBinder;

import android.view.View;

import butterknife.Unbinder;

public class KettleTemperaturePicker_ViewBinding implements Unbinder {
	private KettleTemperaturePicker target;

	public KettleTemperaturePicker_ViewBinding(
			KettleTemperaturePicker target, View source) {
		this.target = target;
		target.mButtons = ViewBinder.asList(new KettleTemperatureButton[] {
				(KettleTemperatureButton) ViewBinder.findRequiredView(source,
						2131296658, "field 'mButtons'",
						KettleTemperatureButton.class),
				(KettleTemperatureButton) ViewBinder.findRequiredView(source,
						2131296659, "field 'mButtons'",
						KettleTemperatureButton.class),
				(KettleTemperatureButton) ViewBinder.findRequiredView(source,
						2131296660, "field 'mButtons'",
						KettleTemperatureButton.class),
				(KettleTemperatureButton) ViewBinder.findRequiredView(source,
						2131296661, "field 'mButtons'",
						KettleTemperatureButton.class) });
	}

	/**
	 * Does nothing, so target keeps its button list after unbinding.
	 */
	public void unbind() {
	}
}
