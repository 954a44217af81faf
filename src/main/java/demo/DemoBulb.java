/*
 * Simulates a color bulb for demo mode. It keeps an on flag and a three-component color in memory.
 * setPower and setColor update them at once, then return a Completable that completes after the
 * shared response delay on the io scheduler, so isOn and getValues already show the new values
 * before completion.
 */
package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.ColorModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

public final class DemoBulb
extends DemoDevice implements ColorModule {
	private boolean on;
	private double[] color = {0.6, 0, 0.5};

	@Override
	public double[] getValues() {
		// Returns the stored array itself, so a caller that writes into it changes the bulb's
		// color.
		return color;
	}
	public void storeColor(double[] color) {
		Intrinsics.checkNotNullParameter(color, "<set-?>");
		this.color = color;
	}

	@Override
	public boolean isOn() {
		return on;
	}
	@Override
	public int getClassId() {
		return 8;
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C3";
	}
	@Override
	public String getLabel() {
		return "Demo Bulb";
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_BULB_RGBW;
	}

	@Override
	public Completable setPower(boolean power) {
		on = power;
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable setColor(double red, double green, double blue) {
		// A fresh array is stored on each call, so arrays returned earlier by getValues keep the
		// old color.
		storeColor(new double[]{red, green, blue});
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
