/*
 * Simulates a kettle for demo mode. heatTo and setBoilerState record the requested state and
 * setpoint and post a message to KettleHandler, which then runs a tick loop on its Looper. Each
 * tick moves the temperature one degree toward the setpoint, switches state when it is reached and
 * reposts itself, while idle states cool the kettle back to minTemp. The kettle's fields are the
 * shared state, read and written by handleMessage through the weak reference.
 */
package demo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.device.BoilerState;
import devices.ModuleType;
import app.module.PowerModule;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

public final class DemoKettle
extends DemoDevice implements PowerModule {
	private final int minTemp = 20;
	private final int heatDelay = 2000;
	private final int stbDelay = 5000;
	private boolean keepWarm;
	private boolean running;
	private BoilerState state = BoilerState.STB;
	private double temperature = 20;
	private int setpoint = this.minTemp;
	/**
	 * Built with the kettle itself through Handler's no-argument constructor, which binds to the
	 * current thread's Looper, so the kettle must be created on a thread that has one.
	 */
	private final KettleHandler handler = new KettleHandler(this);

	@Override
	public double getTemperature() {
		return temperature;
	}
	@Override
	public int getTargetTemperature() {
		return setpoint;
	}
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	public void setSetpoint(int temperature) {
		setpoint = temperature;
	}
	public void setState(BoilerState state) {
		Intrinsics.checkNotNullParameter(state, "<set-?>");
		this.state = state;
	}
	@Override
	public BoilerState getBoilerState() {
		return state;
	}
	@Override
	public int getClassId() {
		return 9;
	}
	@Override
	public String getName() {
		return "00:11:22:AA:BB:C5";
	}
	@Override
	public String getLabel() {
		return "Demo Kettle";
	}
	@Override
	public ModuleType getProductType() {
		return ModuleType.PROXI_KETTLE;
	}

	@Override
	public Completable heatTo(BoilerState state, double temperature) {
		Intrinsics.checkNotNullParameter(state, "state");
		running = true;
		setState(state);
		// The cast truncates, so a request of 85.7 degrees gives a setpoint of 85.
		setSetpoint((int)temperature);
		KettleHandler kettleHandler = handler;
		// First tick after one second; handleMessage then keeps rescheduling on its own.
		kettleHandler.sendEmptyMessageDelayed(kettleHandler.getTickMessage(), 1000);
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}
	@Override
	public Completable setBoilerState(BoilerState state) {
		Intrinsics.checkNotNullParameter(state, "state");
		setState(state);
		// Every state change here targets 100 degrees, whatever the state.
		setSetpoint(100);
		if (state == BoilerState.STB) {
			KettleHandler kettleHandler = handler;
			// Standby goes through the standby message after 1 ms, which resets the state and
			// keep-warm flag and then starts a cooling tick.
			kettleHandler.sendEmptyMessageDelayed(kettleHandler.getStandbyMessage(), 1);
		} else {
			KettleHandler kettleHandler = handler;
			kettleHandler.sendEmptyMessageDelayed(kettleHandler.getTickMessage(), 1000);
		}
		Completable subscribeOn = Completable.complete().delay(getResponseDelay(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
		Intrinsics.checkNotNullExpressionValue(subscribeOn, "complete().delay(RESPONS\u2026scribeOn(Schedulers.io())");
		return subscribeOn;
	}

	// Simulates the kettle, moving the temperature one degree per tick.
	public final class KettleHandler
	extends Handler {
		private final WeakReference demoRef;
		private final int tickMessage;
		private final int standbyMessage;

		public KettleHandler(DemoKettle demo) {
			Intrinsics.checkNotNullParameter(demo, "demo");
			this.demoRef = new WeakReference(demo);
			this.tickMessage = 1;
			this.standbyMessage = 2;
		}

		@Override
		public void handleMessage(Message msg) {
			Intrinsics.checkNotNullParameter(msg, "msg");
			// Dropping pending ticks first keeps a single tick chain alive, so repeated heatTo or
			// setBoilerState calls do not move the temperature several degrees per interval.
			removeMessages(tickMessage);
			DemoKettle kettle = (DemoKettle) demoRef.get();
			Intrinsics.checkNotNull(kettle);
			BoilerState currentState = kettle.getBoilerState();
			if (msg.what == standbyMessage) {
				kettle.setState(BoilerState.STB);
				sendEmptyMessageDelayed(tickMessage, 1);
				kettle.keepWarm = false;
			} else if (msg.what == tickMessage) {
				if (kettle.getBoilerState() == BoilerState.BOILED || kettle.getBoilerState() == BoilerState.STB || kettle.getBoilerState() == BoilerState.HEATED_TO_SETPOINT) {
					// Idle states: keep warm after boiling if requested, otherwise cool down to the minimum
					if (kettle.keepWarm && kettle.getBoilerState() == BoilerState.BOILED) {
						kettle.setState(BoilerState.KEEP);
						// KEEP matches none of the tick branches, so the following tick posts
						// nothing and the loop ends with the kettle in KEEP.
						sendEmptyMessageDelayed(tickMessage, 1);
						kettle.keepWarm = true;
					} else {
						kettle.setSetpoint(0);
						// Cools one degree every five seconds; at 20 no tick is posted and the
						// loop stops until the next command. Example: from 23 it takes three
						// ticks, 15 seconds.
						if (kettle.getTemperature() > DemoKettle.this.minTemp) {
							kettle.setTemperature(kettle.getTemperature() - 1.0);
							kettle.setState(BoilerState.STB);
							sendEmptyMessageDelayed(tickMessage, DemoKettle.this.stbDelay);
							kettle.keepWarm = false;
						}
					}
				} else if (kettle.getBoilerState() == BoilerState.HEATING_TO_SETPOINT) {
					double d = kettle.getTemperature();
					if (d > DemoKettle.this.getTargetTemperature()) {
						kettle.setTemperature(kettle.getTemperature() - 1.0);
					} else {
						kettle.setTemperature(kettle.getTemperature() + 1.0);
					}
					// The exact comparison relies on whole-degree steps from a whole start such as
					// 20 and an int setpoint. Example: setpoint 23 from 20 takes three ticks, six
					// seconds; at 23 already, it goes to 24 and then back.
					if (kettle.getTemperature() == DemoKettle.this.getTargetTemperature()) {
						kettle.setState(BoilerState.HEATED_TO_SETPOINT);
					}
					sendEmptyMessageDelayed(tickMessage, DemoKettle.this.heatDelay);
					kettle.keepWarm = false;
				} else if (kettle.getBoilerState() == BoilerState.HEATING_TO_BOIL) {
					// Checked before the increment, so BOILED is set one tick after the setpoint
					// is reached; ticks keep running and the idle branch then cools it, since
					// keepWarm is false.
					if (kettle.getTemperature() == DemoKettle.this.getTargetTemperature()) {
						kettle.setState(BoilerState.BOILED);
						kettle.keepWarm = false;
					} else {
						kettle.setTemperature(kettle.getTemperature() + 1.0);
					}
					sendEmptyMessageDelayed(tickMessage, DemoKettle.this.heatDelay);
				} else if (kettle.getBoilerState() == BoilerState.HEATING_TO_SETPOINT_KEEP) {
					double d = kettle.getTemperature();
					if (d > DemoKettle.this.getTargetTemperature()) {
						kettle.setTemperature(kettle.getTemperature() - 1.0);
					} else {
						kettle.setTemperature(kettle.getTemperature() + 1.0);
					}
					if (kettle.getTemperature() == DemoKettle.this.getTargetTemperature()) {
						kettle.setState(BoilerState.KEEP);
					}
					if (currentState == BoilerState.STB) {
						sendEmptyMessageDelayed(tickMessage, 50);
					} else {
						sendEmptyMessageDelayed(tickMessage, DemoKettle.this.heatDelay);
					}
					kettle.keepWarm = true;
				} else if (kettle.getBoilerState() == BoilerState.HEATING_TO_BOIL_KEEP) {
					kettle.setTemperature(kettle.getTemperature() + 1.0);
					if (kettle.getTemperature() >= DemoKettle.this.getTargetTemperature()) {
						kettle.setTemperature(DemoKettle.this.getTargetTemperature());
						kettle.setState(BoilerState.BOILED);
					}
					if (currentState == BoilerState.STB) {
						sendEmptyMessageDelayed(tickMessage, 50);
					} else {
						sendEmptyMessageDelayed(tickMessage, DemoKettle.this.heatDelay);
					}
					// Marking keepWarm lets the idle branch turn BOILED into KEEP on the next
					// tick.
					kettle.keepWarm = true;
				}
			} else {
				super.handleMessage(msg);
			}
		}

		public final int getTickMessage() {
			return tickMessage;
		}
		public final int getStandbyMessage() {
			return standbyMessage;
		}
	}
}
