/*
 * Holds a snapshot of a multi-channel output module for display. It stores the module, a power
 * flag for each channel, the second-channel labels and an active-channel count. Name, room, icon,
 * type, status, availability, lock, connection and update time are all forwarded to a
 * SharedModuleViewState. withChannelPowerOn and withWaiting leave the instance untouched and
 * return a new one built by copy$default. The bit mask in copy$default picks which fields come
 * from this instance and which from the arguments, and copy then repeats the constructor's
 * non-null checks. Equality lets the shared state compare first, then checks this class's own
 * fields.
 */
package app.viewstate;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import app.module.OutputModule;

public final class PowerViewState implements ViewState, MultiChannelViewState {

	private final OutputModule module;
	private final SharedModuleViewState sharedModuleViewState;
	private final String secondChannelName;
	private final String secondChannelDescription;
	private final String secondChannelImageName;
	/**
	 * The array is stored and handed out by reference, not copied. Writes made through the
	 * constructor's argument or through getChannelsPowerOnList therefore show up in this instance
	 * and in every copy that keeps this field.
	 */
	private final boolean[] channelsPowerOnList;
	private final int activeChannelsCount;

	public PowerViewState(
			@NonNull final OutputModule module,
			@NonNull final SharedModuleViewState sharedModuleViewState,
			final String secondChannelName,
			final String secondChannelDescription,
			final String secondChannelImageName,
			@NonNull final boolean[] channelsPowerOnList,
			final int activeChannelsCount
	) {
		// Only these three parameters must be non-null. The three second-channel strings may be
		// null, and equals and hashCode treat null as a value of its own.
		Intrinsics.checkNotNull(module, "module");
		Intrinsics.checkNotNull(sharedModuleViewState, "sharedModuleViewState");
		Intrinsics.checkNotNull(channelsPowerOnList, "channelsPowerOnList");

		this.module = module;
		this.sharedModuleViewState = sharedModuleViewState;
		this.secondChannelName = secondChannelName;
		this.secondChannelDescription = secondChannelDescription;
		this.secondChannelImageName = secondChannelImageName;
		this.channelsPowerOnList = channelsPowerOnList;
		this.activeChannelsCount = activeChannelsCount;
	}

	@Override
	final public String getName() {
		return sharedModuleViewState.getName();
	}

	@Override
	final public String getRoom() {
		return sharedModuleViewState.getRoom();
	}

	@Override
	final public String getSecondChannelDescription() {
		return secondChannelDescription;
	}

	@Override
	final public int getActiveChannelsCount() {
		return activeChannelsCount;
	}

	@Override
	final public boolean[] getChannelsPowerOnList() {
		return channelsPowerOnList;
	}

	@Override
	final public boolean equals(final Object other) {
		// The whole other object is passed on, not its shared state. SharedModuleViewState.equals
		// accepts any ViewState and reads name, room, icon, type, status and the three flags
		// through ViewState getters, which this class forwards to its own shared state. A null or
		// non-ViewState other fails here. The module and the last update time are never compared,
		// so two states that differ only in those are equal.
		if (!this.sharedModuleViewState.equals(other)) {
			return false;
		}
		if (other instanceof PowerViewState) {
			if (!Intrinsics.areEqual(this.getSecondChannelDescription(), ((PowerViewState) other).getSecondChannelDescription())) {
				return false;
			}
			if (!Intrinsics.areEqual(this.getSecondChannelImageName(), ((PowerViewState) other).getSecondChannelImageName())) {
				return false;
			}
			if (!Intrinsics.areEqual(this.getSecondChannelName(), ((PowerViewState) other).getSecondChannelName())) {
				return false;
			}
			// Compares element by element, so two separately built arrays holding the same flags
			// match.
			if (!Arrays.equals(this.getChannelsPowerOnList(), ((PowerViewState) other).getChannelsPowerOnList())) {
				return false;
			}
			if (this.getActiveChannelsCount() != ((PowerViewState) other).getActiveChannelsCount()) {
				return false;
			}
			return true;
		}
		return false;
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

	@Override
	final public int hashCode() {
		int result;
		// Seeds the hash with the shared state's hash, which covers a subset of the fields the
		// first equals check compares. Each own field is then folded in by multiplying by 37, and
		// a null string adds 0, so equal states always get equal hashes.
		result = 1369 + this.sharedModuleViewState.hashCode();
		result = 37 * result + (getSecondChannelDescription() != null ? getSecondChannelDescription().hashCode() : 0);
		result = 37 * result + (getSecondChannelImageName() != null ? getSecondChannelImageName().hashCode() : 0);
		result = 37 * result + (getSecondChannelName() != null ? getSecondChannelName().hashCode() : 0);
		// Arrays.hashCode is content-based, matching the Arrays.equals check in equals.
		result = 37 * result + Arrays.hashCode(getChannelsPowerOnList());
		result = 37 * result + getActiveChannelsCount();
		return result;
	}

	@Override public long getLastUpdateTime() {
	    return sharedModuleViewState.getLastUpdateTime();
    }

	@Override final public String getSecondChannelName() {
		return secondChannelName;
	}

	@Override public boolean isLocked() {
		return sharedModuleViewState.isLocked();
	}

	@Override public boolean isConnected() {
		return sharedModuleViewState.isConnected();
	}

	@Override
	final public String getSecondChannelImageName() {
		return secondChannelImageName;
	}

	@Override public String getStatusText() {
	    return sharedModuleViewState.getStatusText();
    }

	@NonNull
	final public PowerViewState withChannelPowerOn(final int index, final boolean isChecked) {
		// counter tracks the position inside the for-each loop. An index below 0 or at or beyond
		// the array length never matches, so the result keeps every flag but still gets a new
		// array. For flags [true, false, true], index 1 and isChecked true, the loop builds [true,
		// true, true].
		int counter = 0;
		final Collection<Boolean> newList = new ArrayList<>(channelsPowerOnList.length);
		for (final boolean powerOn : channelsPowerOnList) {
			if (counter == index) {
				newList.add(isChecked);
			} else {
				newList.add(powerOn);
			}
			counter++;
		}
		// Mask 95 sets bits 1, 2, 4, 8, 16 and 64 and clears only 32, so every field except the
		// flag array comes from this instance. The null and 0 arguments sit in kept slots and are
		// ignored.
		return PowerViewState.copy$default(this, null, null, null, null, null,
				CollectionsKt.toBooleanArray(newList),
                0, 95, null);
	}

	@NonNull
	public final PowerViewState withWaiting(final boolean waiting) {
		// Outer mask 125 leaves only bit 2 clear, so only the shared state is replaced. Inner mask
		// 223 leaves bits 32 and 256 clear: waiting becomes isWaiting (read back through
		// isAvailable) and the update time becomes now. Everything else is kept.
		return PowerViewState.copy$default(this, null,
				SharedModuleViewState.copy$default(sharedModuleViewState,
						null, null, null, null, null,
						waiting, false, false,
						System.currentTimeMillis(), 223, null),
				null, null, null, null, 0, 125, null);
	}

	@NonNull
	final public PowerViewState copy(
			@NonNull final OutputModule module,
			@NonNull final SharedModuleViewState sharedModuleViewState,
			final String secondChannelName,
			final String secondChannelDescription,
			final String secondChannelImageName,
			@NonNull final boolean[] channelsPowerOnList,
			final int activeChannelsCount) {
		Intrinsics.checkNotNull(module, "module");
		Intrinsics.checkNotNull(sharedModuleViewState, "sharedModuleViewState");
		Intrinsics.checkNotNull(channelsPowerOnList, "channelsPowerOnList");
		return new PowerViewState(module,
				sharedModuleViewState,
				secondChannelName,
				secondChannelDescription,
				secondChannelImageName,
				channelsPowerOnList,
				activeChannelsCount);
	}

	// copy() with the default parameters: each set bit of the mask keeps this instance's value
	public static PowerViewState copy$default(
			final PowerViewState powerViewState,
			final OutputModule module,
			final SharedModuleViewState sharedModuleViewState,
			final String secondChannelName,
			final String secondChannelDescription,
			final String secondChannelImageName,
			boolean[] channelsPowerOnList,
			final int activeChannelsCount,
			final int mask,
			final Object obj) {
		// Each ternary tests one bit. A set bit reads this instance's value, through its getter
		// except for sharedModuleViewState, which is read directly; a clear bit takes the
		// argument. For example, mask 127 keeps all seven fields, and mask 0 takes every argument.
		return powerViewState.copy(
				(mask & 1) != 0 ? powerViewState.getModule() : module,
				(mask & 2) != 0 ? powerViewState.sharedModuleViewState : sharedModuleViewState,
				(mask & 4) != 0 ? powerViewState.getSecondChannelName() : secondChannelName,
				(mask & 8) != 0 ? powerViewState.getSecondChannelDescription() : secondChannelDescription,
				(mask & 16) != 0 ? powerViewState.getSecondChannelImageName() : secondChannelImageName,
				(mask & 32) != 0 ? powerViewState.getChannelsPowerOnList() : channelsPowerOnList,
				(mask & 64) != 0 ? powerViewState.getActiveChannelsCount() : activeChannelsCount);
	}

	@NonNull
	final public OutputModule getModule() {
		return module;
	}

	@Override final public String toString() {
		// Arrays.toString prints the individual flags rather than the array's identity string, and
		// the shared state prints itself through its own toString.
		return "PowerViewState("
				+ "module=" + getModule() + ", "
				+ "sharedModuleViewState=" + sharedModuleViewState + ", "
				+ "secondChannelName=" + getSecondChannelName() + ", "
				+ "secondChannelDescription=" + getSecondChannelDescription() + ", "
				+ "secondChannelImageName=" + getSecondChannelImageName() + ", "
				+ "channelsPowerOnList=" + Arrays.toString(getChannelsPowerOnList()) + ", "
				+ "activeChannelsCount=" + getActiveChannelsCount() + ')';
	}


}
