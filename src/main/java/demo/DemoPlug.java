package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.SpectrumModule;
import t0.b_2;

public final class DemoPlug
extends DemoDevice implements SpectrumModule {
	private boolean on;

	@Override
	public double[] getSpectrumValues() {
		// Always a new all-zero array. setSpectrumValues is refused, so this reading never
		// changes.
		return new double[]{0.0, 0.0, 0.0};
	}

	@Override
	public boolean isOn() {
		return on;
	}
	@Override
	public int getCount() {
		return 12;
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C4";
	}
	@Override
	public String getLabel() {
		return "Demo Plug";
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_PLUG;
	}

	/**
	 * setPower stores through this, so calling it directly changes isOn without any delay.
	 */
	public void storeOn(boolean state) {
		on = state;
	}
	@Override
	public boolean isChannelOn(int index) {
		// Always false. setChannel stores nothing, so channel commands succeed with no visible
		// effect.
		return false;
	}

	@Override
	public b_2 setSpectrumValues(double[] hsl) {
		y1.f_2.e(hsl, "hsl");
		// The values are checked, then refused.
		b_2 completable = b_2.j(new Throwable("cant save highlight color in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant sa\u2026ght color in demo mode\"))");
		return completable;
	}
	@Override
	public b_2 setPower(boolean state) {
		storeOn(state);
		b_2 subscribeOn = b_2.c().e(getResponseDelay(), TimeUnit.MILLISECONDS).q(O0.a_2.b());
		y1.f_2.d(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public b_2 setChannel(int index, boolean power) {
		b_2 subscribeOn = b_2.c().e(getResponseDelay(), TimeUnit.MILLISECONDS).q(O0.a_2.b());
		y1.f_2.d(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public b_2 resetSpectrum() {
		b_2 completable = b_2.j(new Throwable("cant save highlight color in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant sa\u2026ght color in demo mode\"))");
		return completable;
	}
}
