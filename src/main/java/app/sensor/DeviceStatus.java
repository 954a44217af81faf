/*
 * Wraps one status flag byte, reading a device mode from its low nibble and a broadcast-only flag
 * from other bits.
 */
package app.sensor;

import app.device.DeviceType;

import app.payload.Logger;

import org.jetbrains.annotations.NotNull;

public final class DeviceStatus {

	private final byte flags;

	@NotNull
	public final DeviceType getMode() {
		// Masking with 15 keeps the low nibble, giving 0 to 15 regardless of the byte's sign.
		int modeCode = flags & 15;
		return DeviceType.companion.fromCode(modeCode);
	}

	public final boolean isBroadcastOnly() {
		Logger.INSTANCE.error("SENSOR", "" + flags);
		// Mask 50 is 0b110010, so the result is true only when bit 5 is set and bits 1 and 4 are
		// clear; e.g. 0x20 gives true and 0x22 gives false.
		return (flags & 50) == 32;
	}

	public boolean equals(Object o) {
		if(o instanceof DeviceStatus) {
			byte ownFlags = this.flags;
			if(ownFlags == ((DeviceStatus)o).flags) {
				return true;
			}
		}

		return false;
	}

	public DeviceStatus(byte propertyByte) {
		super();
		this.flags = propertyByte;
		Logger.INSTANCE.error("SENSOR", "INIT " + propertyByte);
	}
}
