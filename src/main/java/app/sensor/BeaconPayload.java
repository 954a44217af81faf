/*
 * Decodes a manufacturer-data block into a product code, a version code, a 12-bit serial and
 * status bytes A to F. Bytes 0–1 and 2–3 hold the product and version codes in little-endian
 * order; a version of 15 or less selects a short layout, and any higher version selects a longer
 * one that places the fields differently. Every field starts at zero and is filled only when the
 * array is long enough to hold it, so short or null input leaves zeros.
 */
package app.sensor;

import app.payload.Uint16;
import app.payload.Uint8;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public final class BeaconPayload {

	private int dataLength;
	private Uint16 productCode;
	private Uint16 versionCode;
	private Uint16 serialCode;
	private Uint8 statusA;
	private Uint8 statusB;
	private Uint8 statusC;
	private Uint8 statusD;
	private Uint8 statusE;
	private Uint8 statusF;

	private void parsePayload(byte[] data) {
		this.dataLength = data.length;
		if(data.length >= 2) {
			this.productCode = Uint16.FACTORY.readFrom(data, 0, ByteOrder.LITTLE_ENDIAN);
		}

		if(data.length >= 4) {
			this.versionCode = Uint16.FACTORY.readFrom(data, 2, ByteOrder.LITTLE_ENDIAN);
		}

		// The constructor presets versionCode to 0, so an array shorter than 4 bytes falls into
		// this short layout.
		if(this.versionCode.getValue() <= 15) {
			if(data.length >= 6) {
				// The serial is byte 4 shifted left 4 bits joined with the high nibble of byte 5;
				// e.g. AB CD gives 0xABC = 2748.
				this.serialCode = Uint16.FACTORY.fromInt((data[4] & 255) << 4 | (data[5] & 240) >> 4);
			}

			if(data.length >= 7) {
				this.statusA = Uint8.FACTORY.fromByte(data[6]);
			}

			if(data.length >= 8) {
				this.statusB = Uint8.FACTORY.fromByte(data[7]);
			}

			// The short layout has no C to F, so they are reset to zero.
			this.statusC = Uint8.FACTORY.fromInt(0);
			this.statusD = Uint8.FACTORY.fromInt(0);
			this.statusE = Uint8.FACTORY.fromInt(0);
			this.statusF = Uint8.FACTORY.fromInt(0);
		} else {
			if(data.length >= 5) {
				this.statusB = Uint8.FACTORY.fromByte(data[4]);
			}

			if(data.length >= 6) {
				this.statusC = Uint8.FACTORY.fromByte(data[5]);
			}

			if(data.length >= 8) {
				this.serialCode = Uint16.FACTORY.fromInt((data[6] & 255) << 4 | (data[7] & 240) >> 4);
				// The low nibble of byte 7, left over from the serial, becomes status A in this
				// layout.
				this.statusA = Uint8.FACTORY.fromByte((byte)(data[7] & 15));
			}

			if(data.length >= 9) {
				this.statusD = Uint8.FACTORY.fromByte(data[8]);
			}

			if(data.length >= 10) {
				this.statusE = Uint8.FACTORY.fromByte(data[9]);
			}

			if(data.length >= 11) {
				this.statusF = Uint8.FACTORY.fromByte(data[10]);
			}
		}

	}

	@NotNull
	public final Uint16 getSerialCode() {
		return this.serialCode;
	}

	@NotNull
	public final Uint16 getVersionCode() {
		return this.versionCode;
	}

	@NotNull
	public final Uint16 getProductCode() {
		return this.productCode;
	}

	@NotNull
	public final Uint8 getStatusC() {
		return this.statusC;
	}

	@NotNull
	public final Uint8 getStatusA() {
		return this.statusA;
	}

	@NotNull
	public final Uint8 getStatusB() {
		return this.statusB;
	}

	/**
	 * The three fields both layouts carry: the 12-bit serial, A and B.
	 */
	@NotNull
	public final Uint16 getModelId() {
		return this.serialCode;
	}

	@NotNull
	public final Uint8 getProtocol() {
		return this.statusA;
	}

	@NotNull
	public final Uint8 getCompatibility() {
		return this.statusB;
	}

	public BeaconPayload(byte[] data) {

		Uint16.Factory uint16Factory = Uint16.FACTORY;
		this.productCode = uint16Factory.fromInt(0);
		this.serialCode = uint16Factory.fromInt(0);
		Uint8.Factory uint8Factory = Uint8.FACTORY;
		this.statusA = uint8Factory.fromInt(0);
		this.statusB = uint8Factory.fromInt(0);
		this.statusC = uint8Factory.fromInt(0);
		this.statusD = uint8Factory.fromInt(0);
		this.statusE = uint8Factory.fromInt(0);
		this.statusF = uint8Factory.fromInt(0);
		// All fields are preset before parsing, so the getters never return null even for short
		// arrays.
		this.versionCode = uint16Factory.fromInt(0);

		if(data != null) {
			this.parsePayload(data);
		} else {
			this.productCode = uint16Factory.fromInt(0);
			this.versionCode = uint16Factory.fromInt(0);
			this.serialCode = uint16Factory.fromInt(0);
			this.statusA = uint8Factory.fromInt(0);
			this.statusB = uint8Factory.fromInt(0);
			this.statusC = uint8Factory.fromInt(0);
			this.statusD = uint8Factory.fromInt(0);
			this.statusE = uint8Factory.fromInt(0);
			this.statusF = uint8Factory.fromInt(0);

		}

	}
}
