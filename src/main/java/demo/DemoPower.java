package demo;

import java.util.concurrent.TimeUnit;

import devices.ModuleType;
import app.module.OutputModule;
import t0.b_2;

public final class DemoPower
extends DemoDevice implements OutputModule {
	/**
	 * There are eight slots while two channels are reported. Indexes 2 to 7 are accepted silently,
	 * and any index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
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
	public int getCount() {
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
	public b_2 setChannel(int index, boolean power) {
		channelStates[index] = power;
		b_2 subscribeOn = b_2.c().e(getResponseDelay(), TimeUnit.MILLISECONDS).q(O0.a_2.b());
		y1.f_2.d(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
}
