package demo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.device.CalibrationState;
import devices.ModuleType;
import app.module.SensorModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

/**
 * getTemperature returns the position, getHumidity the target and getSchedule the motion state.
 * ShadeHandler uses the no-argument Handler constructor, so a shade must be created on a thread
 * that has a Looper.
 */
public final class DemoShade
extends DemoDevice implements SensorModule {
	private CalibrationState state = CalibrationState.STAND_BY;
	private double position;
	private double targetPosition;
	private boolean moving;
	private final ShadeHandler handler = new ShadeHandler(this);

	@Override
	public boolean isActive() {
		return false;
	}
	@Override
	public boolean isStable() {
		return true;
	}
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public double getTemperature() {
		return position;
	}
	public void storePosition(double temperature) {
		position = temperature;
	}
	@Override
	public double getHumidity() {
		return targetPosition;
	}
	@Override
	public CalibrationState getSchedule() {
		return state;
	}
	@Override
	public int getCount() {
		return 3;
	}
	public void storeState(CalibrationState state) {
		Intrinsics.checkNotNullParameter(state, "<set-?>");
		this.state = state;
	}
	public void storeTargetPosition(double targetPosition) {
		this.targetPosition = targetPosition;
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C2";
	}
	@Override
	public String getLabel() {
		return "Demo Shade";
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_SHADE;
	}

	@Override
	public Completable setThreshold(double targetPosition) {
		storeTargetPosition(targetPosition);
		// When the target equals the position, neither branch runs and the previous state is kept.
		// The tick below then acts on that state.
		if (getHumidity() < getTemperature()) {
			storeState(CalibrationState.MOVING_UP);
		} else if (getHumidity() > getTemperature()) {
			storeState(CalibrationState.MOVING_DOWN);
		}
		ShadeHandler shadeHandler = handler;
		// Each tick moves the position 1 unit every 100 ms, e.g. 0 to 100 takes 100 ticks, about
		// 10 s.
		shadeHandler.sendEmptyMessageDelayed(shadeHandler.getTickMessage(), 100);
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable setSchedule(CalibrationState state) {
		Intrinsics.checkNotNullParameter(state, "state");
		moving = true;
		storeState(state);
		if (getSchedule() == CalibrationState.MOVING_UP) {
			// Already at the top, so the state becomes STAND_BY. The tick is still queued, but the
			// handler does nothing in STAND_BY.
			if (getTemperature() < 0.5) {
				storeState(CalibrationState.STAND_BY);
				moving = false;
			}
			storeTargetPosition(0);
			ShadeHandler shadeHandler = handler;
			shadeHandler.sendEmptyMessageDelayed(shadeHandler.getTickMessage(), 100);
		} else if (getSchedule() == CalibrationState.MOVING_DOWN) {
			// Already at the bottom, so the same STAND_BY handling applies.
			if (getTemperature() > 99.5) {
				storeState(CalibrationState.STAND_BY);
				moving = false;
			}
			ShadeHandler shadeHandler = handler;
			shadeHandler.sendEmptyMessageDelayed(shadeHandler.getTickMessage(), 100);
			storeTargetPosition(100);
		}
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}

	// Moves the simulated shade one step per tick until it reaches the target position.
	public final class ShadeHandler
	extends Handler {
		private final WeakReference demoRef;
		private final int tickMessage;

		public ShadeHandler(DemoShade demo) {
			Intrinsics.checkNotNullParameter(demo, "demo");
			this.demoRef = new WeakReference(demo);
			this.tickMessage = 1;
		}

		@Override
		public void handleMessage(Message msg) {
			Intrinsics.checkNotNullParameter(msg, "msg");
			// Dropping pending ticks first keeps only one chain running when commands repeat.
			removeMessages(tickMessage);
			if (msg.what == tickMessage) {
				DemoShade shade = (DemoShade)demoRef.get();
				// Once the shade has been collected, no further tick is queued and the chain ends.
				if (shade != null) {
					if (shade.getSchedule() == CalibrationState.MOVING_UP) {
						shade.storePosition(shade.getTemperature() - 1.0);
						if (shade.getTemperature() <= DemoShade.this.getHumidity()) {
							// Clamps any overshoot, e.g. position 10.5 toward target 10 becomes
							// 9.5, then 10.
							shade.storePosition(DemoShade.this.getHumidity());
							shade.storeState(CalibrationState.STAND_BY);
						} else {
							sendEmptyMessageDelayed(tickMessage, 100);
						}
					} else if (shade.getSchedule() == CalibrationState.MOVING_DOWN) {
						shade.storePosition(shade.getTemperature() + 1.0);
						if (shade.getTemperature() >= DemoShade.this.getHumidity()) {
							shade.storePosition(DemoShade.this.getHumidity());
							shade.storeState(CalibrationState.STAND_BY);
						} else {
							sendEmptyMessageDelayed(tickMessage, 100);
						}
					}
				}
			} else {
				super.handleMessage(msg);
			}
		}
		public final int getTickMessage() {
			return tickMessage;
		}
	}
}
