/*
 * Simulates a dimmable light for demo mode. setPower and setBrightness store the new value at once
 * and return a Completable that completes after the shared response delay on the io scheduler,
 * while isOn and getBrightness read the stored values.
 */
package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.DimmerModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

public final class DemoLight
extends DemoDevice implements DimmerModule {
	private boolean on;
	/**
	 * Starts at 50 and is stored as given; setBrightness neither clamps nor rounds the level.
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
	public int getClassId() {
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
	public Completable setPower(boolean state) {
		// The flag changes when the method is called, even if the returned Completable is never
		// subscribed.
		on = state;
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable setBrightness(double level) {
		storeBrightness(level);
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
