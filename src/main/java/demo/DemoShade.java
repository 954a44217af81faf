/*
 * Simulates a motorized shade for demo mode. moveTo and setCalibrationState set a target position
 * and a motion state and post a tick to ShadeHandler, which moves the position one unit every 100
 * ms toward the target and switches to STAND_BY on arrival. Position, target and state live in the
 * shade and are shared with the handler through a weak reference, and getPosition exposes the
 * progress.
 */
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
 * getCalibrationState returns the motion state.
 * ShadeHandler uses the no-argument Handler constructor, so a shade must be created on a thread
 * that has a Looper.
 */
public final class DemoShade
extends DemoDevice implements SensorModule {
	/**
	 * Starts in STAND_BY at position 0, with the target also 0.
	 */
	private CalibrationState state = CalibrationState.STAND_BY;
	private double position;
	private double targetPosition;
	private boolean moving;
	private final ShadeHandler handler = new ShadeHandler(this);

	@Override
	public boolean hasOverloadError() {
		return false;
	}
	@Override
	public boolean isCalibrated() {
		return true;
	}
	@Override
	public boolean hasTemperatureError() {
		return false;
	}

	@Override
	public double getPosition() {
		return position;
	}
	public void storePosition(double newPosition) {
		position = newPosition;
	}
	@Override
	public double getTargetPosition() {
		return targetPosition;
	}
	@Override
	public CalibrationState getCalibrationState() {
		return state;
	}
	@Override
	public int getClassId() {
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
	public Completable moveTo(double targetPosition) {
		storeTargetPosition(targetPosition);
		// MOVING_UP lowers the position and MOVING_DOWN raises it; if the target equals the
		// position the state is left as it was.
		if (getTargetPosition() < getPosition()) {
			storeState(CalibrationState.MOVING_UP);
		} else if (getTargetPosition() > getPosition()) {
			storeState(CalibrationState.MOVING_DOWN);
		}
		ShadeHandler shadeHandler = handler;
		// Example: from 0 to 2.5 the ticks give 1, 2, then 3, which passes the target, so the
		// position snaps to 2.5 and the shade stops after about 300 ms.
		shadeHandler.sendEmptyMessageDelayed(shadeHandler.getTickMessage(), 100);
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable setCalibrationState(CalibrationState state) {
		Intrinsics.checkNotNullParameter(state, "state");
		moving = true;
		storeState(state);
		// Only the two motion states start movement; any other state is stored and no tick is
		// posted.
		if (getCalibrationState() == CalibrationState.MOVING_UP) {
			// Already within half a unit of the top, so the shade stops at once; the tick still
			// runs but finds STAND_BY and does nothing.
			if (getPosition() < 0.5) {
				storeState(CalibrationState.STAND_BY);
				moving = false;
			}
			storeTargetPosition(0);
			ShadeHandler shadeHandler = handler;
			shadeHandler.sendEmptyMessageDelayed(shadeHandler.getTickMessage(), 100);
		} else if (getCalibrationState() == CalibrationState.MOVING_DOWN) {
			if (getPosition() > 99.5) {
				storeState(CalibrationState.STAND_BY);
				moving = false;
			}
			ShadeHandler shadeHandler = handler;
			shadeHandler.sendEmptyMessageDelayed(shadeHandler.getTickMessage(), 100);
			// Together with the 0 target above, these commands send the shade to the ends of a 0
			// to 100 range, while moveTo accepts any target.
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
			// Removing queued ticks first keeps one tick chain, so a new command posted while
			// moving does not double the speed.
			removeMessages(tickMessage);
			if (msg.what == tickMessage) {
				DemoShade shade = (DemoShade)demoRef.get();
				// If the shade has been collected the tick is dropped and no further one is
				// posted.
				if (shade != null) {
					if (shade.getCalibrationState() == CalibrationState.MOVING_UP) {
						shade.storePosition(shade.getPosition() - 1.0);
						if (shade.getPosition() <= DemoShade.this.getTargetPosition()) {
							// Snapping to the target keeps fractional targets exact, since each
							// step is a whole unit.
							shade.storePosition(DemoShade.this.getTargetPosition());
							shade.storeState(CalibrationState.STAND_BY);
						} else {
							sendEmptyMessageDelayed(tickMessage, 100);
						}
					} else if (shade.getCalibrationState() == CalibrationState.MOVING_DOWN) {
						shade.storePosition(shade.getPosition() + 1.0);
						if (shade.getPosition() >= DemoShade.this.getTargetPosition()) {
							shade.storePosition(DemoShade.this.getTargetPosition());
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
