/*
 * Simulates a smart plug for demo mode with only its on flag kept in memory. setPower stores the
 * flag and completes after the shared response delay, spectrum writes fail with a demo-mode error,
 * and the spectrum and channel queries return fixed values.
 */
package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.SpectrumModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

public final class DemoPlug
extends DemoDevice implements SpectrumModule {
	private boolean on;

	@Override
	public double[] getSpectrumValues() {
		// A new all-zero array on every call, so callers cannot change what later calls see.
		return new double[]{0.0, 0.0, 0.0};
	}

	@Override
	public boolean isOn() {
		return on;
	}
	@Override
	public int getClassId() {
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

	public void storeOn(boolean state) {
		on = state;
	}
	@Override
	public boolean isChannelOn(int index) {
		// Always false because setChannel stores nothing.
		return false;
	}

	@Override
	public Completable setSpectrumValues(double[] hsl) {
		Intrinsics.checkNotNullParameter(hsl, "hsl");
		// Fails for every input, including an empty array; only null is rejected earlier, by the
		// check above.
		Completable completable = Completable.error(new Throwable("cant save highlight color in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant sa\u2026ght color in demo mode\"))");
		return completable;
	}
	@Override
	public Completable setPower(boolean state) {
		storeOn(state);
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable setChannel(int index, boolean power) {
		// Completes after the delay without recording the index or power, for any index.
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable resetSpectrum() {
		// Fails the same way as setSpectrumValues, so the spectrum stays all zeros.
		Completable completable = Completable.error(new Throwable("cant save highlight color in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant sa\u2026ght color in demo mode\"))");
		return completable;
	}
}
