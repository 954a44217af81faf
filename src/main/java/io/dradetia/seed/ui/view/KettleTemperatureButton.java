/*
 * A text button that shows one temperature value and reports taps on it. init reads the value and
 * an optional active color from XML attributes, builds three background drawables once, starts in
 * NORNAL and then wires the click and long-click listeners. setState swaps among the prebuilt
 * backgrounds and toggles enablement, so a TEMPERATURE_REACHED button stops delivering clicks.
 * Both click paths hand temperatureValue to the single TemperatureSelectedListener, with a flag
 * that tells a long press from a short one.
 */
package io.dradetia.seed.ui.view;

import io.dradetia.seed.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class KettleTemperatureButton extends AppCompatTextView {
	private int activeColor;
	/**
	 * Set to NORNAL at the end of init, so getState returns a non-null value once construction
	 * finishes.
	 */
	private ButtonState state;
	private GradientDrawable normalBackground;
	private GradientDrawable activeBackground;
	private GradientDrawable temperatureReachedBackground;

	private KettleTemperatureButton.TemperatureSelectedListener listener;

	public static enum ButtonState {
		NORNAL, ACTIVE, TEMPERATURE_REACHED
	};

	public KettleTemperatureButton.ButtonState getState() {
		return this.state;
	}

	public static interface TemperatureSelectedListener {
		public abstract void onTemperatureSelected(int temperature,
				boolean longClick);
	}

	public KettleTemperatureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.setTextSize(0, this.getResources().getDimension(2131165343));
		this.setTextColor(this.getColor(2131099759));
		this.setGravity(17);
		// Default fill for the active background; an activeColor attribute in XML replaces it
		// below.
		this.activeColor = ContextCompat.getColor(context, 2131099673);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.kettleTemperatureButtonAttrs);
		if (a.hasValue(1)) {
			this.setTempValue(a.getInt(1, 0));
		}
		// The attribute color must be stored before initBackgrounds runs, because activeBackground
		// copies activeColor at the moment it is created.
		if (a.hasValue(0)) {
			this.setActiveColor(a.getColor(0, this.activeColor));
		}
		a.recycle();
		this.initBackgrounds();
		// Must follow initBackgrounds, since setState installs one of the drawables and they are
		// null before that call.
		this.setState(ButtonState.NORNAL);
		this.setupClickListeners();
	}
	private void setupClickListeners() {
		this.setOnClickListener(view -> this.onClicked(view));
		this.setOnLongClickListener(view -> this.onLongClicked(view));
	}

	private void onClicked(View view) {
		if (this.listener != null) {
			this.listener.onTemperatureSelected(this.temperatureValue, false);
		}
	}

	private boolean onLongClicked(View view) {
		if (this.listener != null) {
			this.listener.onTemperatureSelected(this.temperatureValue, true);
		}
		// Returning true consumes the long press, so the ordinary click listener does not also
		// fire for the same gesture.
		return true;
	}

	private int getColor(int i) {
		return ContextCompat.getColor(this.getContext(), i);
	}

	private void initBackgrounds() {
		this.normalBackground = new GradientDrawable();
		this.normalBackground.setShape(1);
		this.normalBackground.setStroke(this.getStrokeWidth(),
				this.getColor(2131099759));
		this.normalBackground.setColor(this.getColor(2131100322));
		this.activeBackground = new GradientDrawable();
		this.activeBackground.setShape(1);
		this.activeBackground.setStroke(this.getStrokeWidth(),
				this.getColor(2131099759));
		this.activeBackground.setColor(this.activeColor);
		this.temperatureReachedBackground = new GradientDrawable();
		this.temperatureReachedBackground.setShape(1);
		this.temperatureReachedBackground.setColor(this.getColor(2131100313));
	}

	private int getStrokeWidth() {
		return this.getContext().getResources()
				.getDimensionPixelSize(2131165342);
	}

	private int temperatureValue;

	/**
	 * state must not be null, because switching on a null enum throws NullPointerException. Every
	 * branch also sets enabled, so this overrides any earlier setEnabled call, including one made
	 * by KettleTemperaturePicker.setWaiting.
	 */
	public void setState(KettleTemperatureButton.ButtonState state) {
		this.state = state;
		switch (state) {
		case NORNAL:
			this.setBackground(this.normalBackground);
			this.setEnabled(true);
			break;
		case ACTIVE:
			this.setBackground(this.activeBackground);
			this.setEnabled(true);
			break;
		case TEMPERATURE_REACHED:
			this.setBackground(this.temperatureReachedBackground);
			// Disabled views do not dispatch clicks, so a reached temperature can no longer be
			// selected until the state changes.
			this.setEnabled(false);
		}

	}

	public void setActiveColor(int color) {
		this.activeColor = color;
	}

	public void setOnTemperatureSelectedListener(
			KettleTemperatureButton.TemperatureSelectedListener listener) {
		this.listener = listener;
	}

	public void setTempValue(int value) {
		// Stores the value that both click paths report to the listener and shows it as the label.
		this.temperatureValue = value;
		this.setText(String.valueOf(value));
	}

	public int getTemperatureValue() {
		return this.temperatureValue;
	}
}
