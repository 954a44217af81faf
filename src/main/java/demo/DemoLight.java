package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.DimmerModule;
import t0.b_2;

public final class DemoLight
extends DemoDevice implements DimmerModule {
	private boolean on;
	/**
	 * setBrightness stores the level as given, with no range check.
	 */
	private double brightness = 50;

	@Override
	public double getBrightness() {
		return brightness;
	}
	public void storeBrightness(double brightness) {
		this.brightness = brightness;
	}

	@Override
	public boolean isOn() {
		return on;
	}
	@Override
	public int getCount() {
		return 1;
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C1";
	}
	@Override
	public String getLabel() {
		return "Demo Light";
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_LIGHT;
	}

	@Override
	public b_2 setPower(boolean state) {
		// Stored before the delayed result, so reads change at once.
		on = state;
		b_2 subscribeOn = b_2.c().e(getResponseDelay(), TimeUnit.MILLISECONDS).q(O0.a_2.b());
		y1.f_2.d(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public b_2 setBrightness(double level) {
		storeBrightness(level);
		b_2 subscribeOn = b_2.c().e(getResponseDelay(), TimeUnit.MILLISECONDS).q(O0.a_2.b());
		y1.f_2.d(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
