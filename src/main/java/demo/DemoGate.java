/*
 * Simulates a gate controller in demo mode. It keeps per-channel on flags in an array; setChannel
 * writes a flag immediately and returns a Completable that completes after the shared response
 * delay on the io scheduler, and isChannelOn reads the flag back.
 */
package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.ChannelModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DemoGate
extends DemoDevice implements ChannelModule {
	/**
	 * Eight slots regardless of getChannelCount; indexes 0 to 7 work and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final boolean[] channelStates = new boolean[8];

	@Override
	public int getChannelCount() {
		// getClassId and getLabel use this same check, so all three switch together.
		return StringsKt.equals("proxi", "ocea", true) ? 2 : 1;
	}
	@Override
	public boolean isChannelOn(int index) {
		return channelStates[index];
	}
	@Override
	public int getClassId() {
		return (StringsKt.equals("proxi", "ocea", true) ? 170 : 20);
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C6";
	}
	@Override
	public String getLabel() {
		return (StringsKt.equals("proxi", "ocea", true) ? "O\u2019Connect" : "Demo Gate");
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_GATE;
	}

	@Override
	public Completable setChannel(int index, boolean power) {
		channelStates[index] = power;
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
