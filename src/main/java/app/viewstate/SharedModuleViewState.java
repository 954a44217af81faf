/*
 * Holds the data shared by the power and shade states: address, name, description, image path,
 * image name, three flags and an update time. It exposes this data through the ViewState getters
 * those states forward to. The getters map onto fields under other names: getName returns
 * description, getRoom imagePath, getIconName address, getTypeName name, getStatusText imageName,
 * isAvailable isWaiting, isConnected isInFactory and isLocked isInOta. equals, hashCode, toString
 * and copy$default all go through that mapping. Changes are made only by copy or copy$default,
 * which build a new instance.
 */
package app.viewstate;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Intrinsics;

public final class SharedModuleViewState implements ViewState {
	@NonNull private String address;
	@NonNull private final String name;
	@NonNull private final String description;
	@NonNull private final String imagePath;
	@NonNull private final String imageName;
	private final boolean isWaiting;
	private final boolean isInFactory;
	private final boolean isInOta;
	private final long updateTime;

	public SharedModuleViewState(
			@NonNull final String address,
			@NonNull final String name,
			@NonNull final String description,
			@NonNull final String imagePath,
			@NonNull final String imageName,
			final boolean isWaiting,
			final boolean isInFactory,
			final boolean isInOta,
			final long updateTime) {
		// All five strings must be non-null, which lets hashCode call hashCode on the getters'
		// results without a null test. The flags and the time are taken as given.
		Intrinsics.checkNotNull(address, "address");
		Intrinsics.checkNotNull(name, "name");
		Intrinsics.checkNotNull(description, "description");
		Intrinsics.checkNotNull(imagePath, "imagePath");
		Intrinsics.checkNotNull(imageName, "imageName");
		this.address = address;
		this.name = name;
		this.description = description;
		this.imagePath = imagePath;
		this.imageName = imageName;
		this.isWaiting = isWaiting;
		this.isInFactory = isInFactory;
		this.isInOta = isInOta;
		this.updateTime = updateTime;
	}

	@Override public String getName() {
	    return description;
    }

	@Override public String getRoom() {
	    return imagePath;
    }

	@Override
	final public boolean equals(final Object other) {
		// Accepts any ViewState, not just this class. A PowerViewState or ShadeViewState can
		// therefore be compared through its forwarding getters, which their own equals methods
		// depend on.
		if (other == null) {
			return false;
		}
		if (!(other instanceof ViewState)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.getIconName(), ((ViewState) other).getIconName())) {
			return false;
		}
		if (!Intrinsics.areEqual(this.getTypeName(), ((ViewState) other).getTypeName())) {
			return false;
		}
		if (!Intrinsics.areEqual(this.getName(), ((ViewState) other).getName())) {
			return false;
		}
		if (!Intrinsics.areEqual(this.getRoom(), ((ViewState) other).getRoom())) {
			return false;
		}
		if (!Intrinsics.areEqual(this.getStatusText(), ((ViewState) other).getStatusText())) {
			return false;
		}
		// getLastUpdateTime is never compared, so a copy that only refreshes the update time still
		// equals the original.
		if (this.isAvailable() != ((ViewState) other).isAvailable()) {
			return false;
		}
		if (this.isConnected() != ((ViewState) other).isConnected()) {
			return false;
		}
		if (this.isLocked() != ((ViewState) other).isLocked()) {
			return false;
		}
		return true;
	}

	@Override public String getIconName() {
		return address;
	}

	@Override public String getTypeName() {
		return name;
	}

	@Override public boolean isAvailable() {
		return isWaiting;
	}

	@Override
	final public int hashCode() {
		int result = 0;
		// Covers the equals fields except getTypeName. Leaving a field out still gives equal
		// objects equal hashes, only with more collisions.
		result = 1369 + this.getIconName().hashCode();
		result = 37 * result + this.getName().hashCode();
		result = 37 * result + this.getRoom().hashCode();
		result = 37 * result + this.getStatusText().hashCode();
		result = 37 * result + Boolean.hashCode(this.isAvailable());
		result = 37 * result + Boolean.hashCode(this.isConnected());
		result = 37 * result + Boolean.hashCode(this.isLocked());
		return result;
	}

	@Override public long getLastUpdateTime() {
	    return updateTime;
    }

	@Override public boolean isLocked() {
	    return isInOta;
    }

	@Override public boolean isConnected() {
	    return isInFactory;
    }

	@Override public String getStatusText() {
	    return imageName;
    }

	@NonNull
	final public SharedModuleViewState copy(
			@NonNull final String address,
			@NonNull final String name,
			@NonNull final String description,
			@NonNull final String imagePath,
			@NonNull final String imageName,
			final boolean isWaiting,
			final boolean isInFactory,
			final boolean isInOta,
			final long updateTime) {
		Intrinsics.checkNotNull(address, "address");
		Intrinsics.checkNotNull(name, "name");
		Intrinsics.checkNotNull(description, "description");
		Intrinsics.checkNotNull(imagePath, "imagePath");
		Intrinsics.checkNotNull(imageName, "imageName");
		return new SharedModuleViewState(address,
				name,
				description,
				imagePath,
				imageName,
				isWaiting,
				isInFactory,
				isInOta,
				updateTime);
	}

	// copy() with the default parameters: each set bit of the mask keeps this instance's value
	public static SharedModuleViewState copy$default
	(final SharedModuleViewState sharedModuleViewState,
	 final String address,
	 final String name,
	 final String description,
	 final String imagePath,
	 final String imageName,
	 final boolean isWaiting,
	 final boolean isInFactory,
	 final boolean isInOta,
	 final long updateTime,
	 final int mask,
	 final Object obj) {
		// Defaults are read back through the mapped getters, each of which returns the matching
		// field; for example, bit 4 keeps description by calling getName. withWaiting's mask 223
		// clears only bits 32 and 256, so only isWaiting and updateTime change.
		return (sharedModuleViewState).copy
				((mask & 1) != 0 ? (sharedModuleViewState).getIconName() : address,
				(mask & 2) != 0 ? (sharedModuleViewState).getTypeName() : name,
				(mask & 4) != 0 ? (sharedModuleViewState).getName() : description,
				(mask & 8) != 0 ? (sharedModuleViewState).getRoom() : imagePath,
				(mask & 16) != 0 ? (sharedModuleViewState).getStatusText() : imageName,
				(mask & 32) != 0 ? (sharedModuleViewState).isAvailable() : isWaiting,
				(mask & 64) != 0 ? (sharedModuleViewState).isConnected() : isInFactory,
				(mask & 128) != 0 ? (sharedModuleViewState).isLocked() : isInOta,
				(mask & 256) != 0 ? (sharedModuleViewState).getLastUpdateTime() : updateTime);
	}

	@Override
	final public String toString() {
		// The labels use field names while the values come from the mapped getters, so
		// "description=" is followed by what getName returns.
		return "SharedModuleViewState("
				+ "address=" + getIconName() + ", "
				+ "name=" + getTypeName() + ", "
				+ "description=" + getName() + ", "
				+ "imagePath=" + getRoom() + ", "
				+ "imageName=" + getStatusText() + ", "
				+ "isWaiting=" + isAvailable() + ", "
				+ "isInFactory=" + isConnected() + ", "
				+ "isInOta=" + isLocked() + ", "
				+ "updateTime=" + getLastUpdateTime() + ')';
	}
}
