/*
 * Simulates a two-channel power switch for demo mode. setChannel writes the channel's flag
 * immediately and returns a Completable that completes after the shared response delay on the io
 * scheduler, and isChannelOn reads it back.
 */
package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.OutputModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

public final class DemoPower
extends DemoDevice implements OutputModule {
	/**
	 * Eight slots while two channels are reported; indexes 0 to 7 are stored and others throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final boolean[] channelStates = new boolean[8];

	@Override
	public int getChannelCount() {
		return 2;
	}
	@Override
	public boolean isChannelOn(int index) {
		return channelStates[index];
	}
	@Override
	public int getClassId() {
		return 2;
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C0";
	}
	@Override
	public String getLabel() {
		return "Demo Power";
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_POWER;
	}

	@Override
	public Completable setChannel(int index, boolean power) {
		channelStates[index] = power;
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
