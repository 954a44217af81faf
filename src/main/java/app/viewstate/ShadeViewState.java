/*
 * Holds a snapshot of a shade module for display: movement state, current and target position, a
 * calibration flag and two error flags. The common module data lives in a SharedModuleViewState,
 * to which name, room, icon, type, status, availability, lock, connection and update time are
 * forwarded. withMovingState, withTargetPosition and withWaiting each replace one field. They do
 * this by calling copy$default with a mask that clears only that field's bit, and copy rebuilds
 * the object through the null-checking constructor. Equality first has the shared state compare
 * against the whole other object, then compares the shade's own fields.
 */
package app.viewstate;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Intrinsics;
import app.module.SensorModule;

public final class ShadeViewState implements ViewState {

	/**
	 * The constructor and copy reject null, so every instance holds one of these five constants.
	 */
	public enum MovingState {
		STAND_BY, UP, DOWN, ON, OFF
	}

	private final SensorModule module;
	private final SharedModuleViewState sharedModuleViewState;
	private final MovingState movingState;
	/**
	 * No range is checked on position or targetPosition; any int is stored as given.
	 */
	private final int position;
	private final int targetPosition;
	private final boolean isCalibrated;
	private final boolean isErrorTemp;
	private final boolean isErrorOverload;

	public ShadeViewState(
			@NonNull final SensorModule module,
			@NonNull final SharedModuleViewState sharedModuleViewState,
			@NonNull final MovingState movingState,
			final int position,
			final int targetPosition,
			final boolean isCalibrated,
			final boolean isErrorTemp,
			final boolean isErrorOverload
	) {
		Intrinsics.checkNotNull(module, "module");
		Intrinsics.checkNotNull(sharedModuleViewState, "sharedModuleViewState");
		Intrinsics.checkNotNull(movingState, "movingState");
		this.module = module;
		this.sharedModuleViewState = sharedModuleViewState;
		this.movingState = movingState;
		this.position = position;
		this.targetPosition = targetPosition;
		this.isCalibrated = isCalibrated;
		this.isErrorTemp = isErrorTemp;
		this.isErrorOverload = isErrorOverload;
	}

	@Override
	final public String getName() {
		return sharedModuleViewState.getName();
	}

	@Override
	final public String getRoom() {
		return sharedModuleViewState.getRoom();
	}

	@Override public String getIconName() {
	    return sharedModuleViewState.getIconName();
    }

	@Override public String getTypeName() {
	    return sharedModuleViewState.getTypeName();
    }

	@Override public boolean isAvailable() {
	    return sharedModuleViewState.isAvailable();
    }

	@Override public long getLastUpdateTime() {
	    return sharedModuleViewState.getLastUpdateTime();
    }

	@Override public boolean isLocked() {
	    return sharedModuleViewState.isLocked();
    }

	@Override public boolean isConnected() {
	    return sharedModuleViewState.isConnected();
    }

	@Override public String getStatusText() {
	    return sharedModuleViewState.getStatusText();
    }

	@NonNull
	public final ShadeViewState withMovingState(@NonNull final MovingState movingState) {
		Intrinsics.checkNotNull(movingState, "movingState");
		// Mask 251 clears only bit 4, so movingState is replaced while the other seven fields,
		// including the shared state, are kept. The 0 and false arguments fill kept slots and are
		// ignored.
		return ShadeViewState.copy$default(this, null, null, movingState, 0, 0,
				false, false, false, 251, null);
	}

	@NonNull
	public final ShadeViewState withTargetPosition(final int targetPos) {
		// Mask 239 clears only bit 16, so targetPosition becomes targetPos while position and
		// movingState keep their current values.
		return ShadeViewState.copy$default(this, null, null, null, 0, targetPos,
				false, false, false, 239, null);
	}

	@NonNull
	public final ShadeViewState withWaiting(final boolean waiting) {
		// Outer mask 253 clears only bit 2, so just the shared state is swapped. The inner mask
		// 223 replaces isWaiting and stamps updateTime with the current clock time, the same way
		// the power state does.
		return ShadeViewState.copy$default(this, null,
				SharedModuleViewState.copy$default(sharedModuleViewState,
						null, null, null, null, null,
						waiting, false, false,
						System.currentTimeMillis(), 223, null),
				null, 0, 0,
				false, false, false, 253, null);
	}

	@NonNull
	final public ShadeViewState copy(
		@NonNull final SensorModule module,
		@NonNull final SharedModuleViewState sharedModuleViewState,
		@NonNull final MovingState movingState,
		final int position,
		final int targetPosition,
		final boolean isCalibrated,
		final boolean isErrorTemp,
		final boolean isErrorOverload
	) {
		Intrinsics.checkNotNull(module, "module");
		Intrinsics.checkNotNull(sharedModuleViewState, "sharedModuleViewState");
		Intrinsics.checkNotNull(movingState, "movingState");
		return new ShadeViewState(module, sharedModuleViewState, movingState, position, targetPosition, isCalibrated, isErrorTemp, isErrorOverload);
	}

	// copy() with the default parameters: each set bit of the mask keeps this instance's value
	public static ShadeViewState copy$default
	(final ShadeViewState shadeViewState,
	 final SensorModule sensorModule,
	 final SharedModuleViewState sharedModuleViewState,
	 final MovingState movingState,
	 final int position,
	 final int targetPosition,
	 final boolean isCalibrated,
	 final boolean isErrorTemp,
	 final boolean isErrorOverload,
	 final int mask,
	 final Object obj) {
		// Bits 1 through 128 map in order to module, shared state, movingState, position,
		// targetPosition, isCalibrated, isErrorTemp and isErrorOverload. Mask 255 keeps every
		// field, and the ignored arguments can be anything.
		return (shadeViewState).copy(
				(mask & 1) != 0 ? (shadeViewState).getModule() : sensorModule,
				(mask & 2) != 0 ? (shadeViewState).sharedModuleViewState : sharedModuleViewState,
				(mask & 4) != 0 ? (shadeViewState).movingState : movingState,
				(mask & 8) != 0 ? (shadeViewState).position : position,
				(mask & 16) != 0 ? (shadeViewState).targetPosition : targetPosition,
				(mask & 32) != 0 ? (shadeViewState).isCalibrated : isCalibrated,
				(mask & 64) != 0 ? (shadeViewState).isErrorTemp : isErrorTemp,
				(mask & 128) != 0 ? (shadeViewState).isErrorOverload : isErrorOverload
		);
	}

	@NonNull
	final public SensorModule getModule() {
		return this.module;
	}

	@Override
	final public String toString() {
		return "ShadeViewState("
				+ "module=" + module + ", "
				+ "sharedModuleViewState=" + sharedModuleViewState + ", "
				+ "movingState=" + movingState + ", "
				+ "position=" + position + ", "
				+ "targetPosition=" + targetPosition + ", "
				+ "isCalibrated=" + isCalibrated + ", "
				+ "isErrorTemp=" + isErrorTemp + ", "
				+ "isErrorOverload=" + isErrorOverload + ')';
	}

	@NonNull
	final public MovingState getMovingState() {
		return movingState;
	}

	final public int getPosition() {
		return position;
	}

	final public int getTargetPosition() {
		return targetPosition;
	}

	final public boolean isCalibrated() {
		return isCalibrated;
	}

	final public boolean isErrorOverload() {
		return isErrorOverload;
	}

	final public boolean isErrorTemp() {
		return isErrorTemp;
	}

	@Override
	final public boolean equals(final Object other) {
		// Passes the whole other object so SharedModuleViewState.equals can read its forwarded
		// getters. This rejects null and non-ViewState values before the instanceof test. The
		// module and update time are never compared.
		if (!this.sharedModuleViewState.equals(other)) {
			return false;
		}
		if (other instanceof ShadeViewState) {
			if (this.movingState != ((ShadeViewState) other).movingState) {
				return false;
			}
			if (this.position != ((ShadeViewState) other).position) {
				return false;
			}
			if (this.targetPosition != ((ShadeViewState) other).targetPosition) {
				return false;
			}
			if (this.isCalibrated != ((ShadeViewState) other).isCalibrated) {
				return false;
			}
			if (this.isErrorOverload != ((ShadeViewState) other).isErrorOverload) {
				return false;
			}
			if (this.isErrorTemp != ((ShadeViewState) other).isErrorTemp) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	final public int hashCode() {
		int result = 0;
		// The module is left out, as in equals. Enum hashCode is the identity hash, so the result
		// is stable only within one process. Each step multiplies by 37: position 5 then
		// targetPosition 10 gives 37 * (37 * r + 5) + 10, where r is the running value after
		// movingState.
		result = 1369 + this.sharedModuleViewState.hashCode();
		result = 37 * result + this.movingState.hashCode();
		result = 37 * result + this.position;
		result = 37 * result + this.targetPosition;
		// Boolean.hashCode gives 1231 for true and 1237 for false, so each flag changes the sum
		// differently depending on its value.
		result = 37 * result + Boolean.hashCode(this.isCalibrated);
		result = 37 * result + Boolean.hashCode(this.isErrorOverload);
		result = 37 * result + Boolean.hashCode(this.isErrorTemp);
		return result;
	}
}
