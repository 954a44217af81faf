package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.ChannelModule;
import t0.b_2;

public final class DemoGate
extends DemoDevice implements ChannelModule {
	/**
	 * There are eight slots while one or two channels are reported. Indexes 0 to 7 are accepted,
	 * and any other index throws ArrayIndexOutOfBoundsException.
	 */
	private final boolean[] channelStates = new boolean[8];

	@Override
	public int getChannelCount() {
		// getCount and getLabel use this same check, so all three switch together.
		return E1.f_2.c("proxi", "ocea", true) ? 2 : 1;
	}
	@Override
	public boolean isChannelOn(int index) {
		return channelStates[index];
	}
	@Override
	public int getCount() {
		return (E1.f_2.c("proxi", "ocea", true) ? 170 : 20);
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C6";
	}
	@Override
	public String getLabel() {
		return (E1.f_2.c("proxi", "ocea", true) ? "O\u2019Connect" : "Demo Gate");
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_GATE;
	}

	@Override
	public b_2 setChannel(int index, boolean power) {
		channelStates[index] = power;
		b_2 subscribeOn = b_2.c().e(getResponseDelay(), TimeUnit.MILLISECONDS).q(O0.a_2.b());
		y1.f_2.d(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
