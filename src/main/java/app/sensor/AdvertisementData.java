/*
 * Builds a parsed view of one BLE advertisement for a device address by splitting the record into
 * length, type and data structures, keeping manufacturer data (type 0xFF), service data (type
 * 0x16) and the complete local name (type 0x09). The record is walked twice, because decoding
 * service data needs the manufacturer version code. A record lacking either block is completed
 * from a hex copy saved in SharedPreferences for the same address by an earlier record, and a
 * present block overwrites that copy. Construction throws IllegalArgumentException when a block is
 * missing in both places or the device status is broadcast-only.
 */
package app.sensor;

import app.crypto.DeviceKeyStore;

import app.payload.HexCodec;
import app.payload.Logger;
import app.payload.Uint8;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

public final class AdvertisementData {

	private String deviceAddress;
	private String localName;
	private String shortName;

	private String manufacturerDataString;
	private BeaconPayload manufacturerData;
	private String serviceDataString;
	private ServiceData serviceData;

	/**
	 * Used only by toString in this class.
	 */
	private byte[] rawBytes;

	/**
	 * Passed into every ServiceData built here, whether from the record or from the cache.
	 */
	private DeviceKeyStore keyManager;

	@SuppressWarnings("UnnecessaryExplicitNumericCast")
	public AdvertisementData(byte[] scanRecord, @NotNull DeviceKeyStore deviceKeyStore, @NotNull String deviceAddress, @NotNull Context context) {
		super();

		Intrinsics.checkNotNullParameter(deviceKeyStore, "keyManager");
		Intrinsics.checkNotNullParameter(deviceAddress, "deviceAddress");
		Intrinsics.checkNotNullParameter(context, "context");

		this.keyManager = deviceKeyStore;
		this.deviceAddress = deviceAddress;

		// parsowanie rekordow advert
		parseAdvertisement(scanRecord);

		rawBytes = scanRecord;
		Logger.INSTANCE.error("SENSOR", HexCodec.INSTANCE.toHex(scanRecord));
		Logger.INSTANCE.error("SENSOR", "localName? " + localName);
		if (manufacturerDataString == null) {
			// Falls back to the hex string cached under msd_ plus the address; the empty default
			// means nothing was cached, which throws below.
			String msdLocalString = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("msd_" + deviceAddress, "");
			Intrinsics.checkNotNull(msdLocalString);
			if (msdLocalString.length() == 0) {
				throw new IllegalArgumentException("Invalid advertisement, msd is null");
			}

			byte[] msdByteLocal = HexCodec.INSTANCE.fromHex(msdLocalString);

			manufacturerData = new BeaconPayload(msdByteLocal);
			manufacturerDataString = msdLocalString;
		} else {
			// commit() writes synchronously, so the cache is updated before the constructor goes
			// on.
			context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("msd_" + deviceAddress, manufacturerDataString).commit();
		}

		// The first pass takes only the 0xFF manufacturer field; this second pass, after a missing
		// one was loaded from the cache, takes the other fields, because service data parsing
		// needs the manufacturer version.
		parseAdvertisement(scanRecord);

		if (serviceDataString == null) {
			// Version 16 and above selects the extended service-data layout, the same test
			// parseAdField uses.
			boolean extendedMode = getManufacturerData().getVersionCode().getValue() >= 16;
			String sdLocalString = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("sd_" + deviceAddress, "");
			Intrinsics.checkNotNull(sdLocalString);

			if (sdLocalString.length() == 0) {
				throw new IllegalArgumentException("Invalid advertisement, serviceData is null for " + deviceAddress);
			}

			byte[] sdByte = HexCodec.INSTANCE.fromHex(sdLocalString);
			serviceData = new ServiceData(sdByte, keyManager, deviceAddress, extendedMode);

		} else {
			Logger.INSTANCE.error("SENSOR", "serviceData != null");

			// serviceDataString is assigned just before ServiceData is built in case 22, so
			// getServiceData does not throw on this path.
			if (this.getStatus() != null) {
				DeviceStatus status = this.getStatus();
				Intrinsics.checkNotNull(status);
				if (status.isBroadcastOnly()) {
					Logger.INSTANCE.error("SENSOR", "Broadcast only");
					// Thrown before the cache write, so a broadcast-only record never replaces the
					// cached service data.
					throw new IllegalArgumentException("Broadcast only");
				}
			}

			if (serviceDataString == null) {
				throw new IllegalArgumentException("Invalid advertisement, serviceData is null");
			}
			context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("sd_" + deviceAddress, serviceDataString).commit();
		}

		Logger.INSTANCE.error("SENSOR", "serviceData? " + getServiceData());

	}

	/**
	 * Type codes are the standard AD types: 9 is the complete local name, 22 is service data with
	 * a 16-bit UUID and 255 is manufacturer-specific data; every other type is ignored.
	 */
	private final void parseAdField(@NotNull Uint8 typeCode, byte[] dataBytes) {

		String msdString;
		Logger.INSTANCE.error("SENSOR", "typeCode.intValue() "+typeCode.getValue());
		switch (typeCode.getValue()) {
			case 9:
				localName = new String(dataBytes, Charsets.UTF_8);
				shortName = localName;
				break;
			case 22:
				Logger.INSTANCE.error("SENSOR", "Service Data ");
				// getManufacturerData throws if no 0xFF field was parsed; the two-pass order
				// reaches this case only after one was parsed or loaded from the cache.
				boolean extendedMode = getManufacturerData().getVersionCode().getValue() >= 16;
				this.serviceDataString = HexCodec.INSTANCE.toHex(dataBytes);
				String ss = serviceDataString;
				Intrinsics.checkNotNull(ss);
				Logger.INSTANCE.error("ADVPARSER", "ServiceData " + ss);
				serviceData = new ServiceData(dataBytes, keyManager, deviceAddress, extendedMode);
				break;

			case 255:
				manufacturerData = new BeaconPayload(dataBytes);
				msdString = HexCodec.INSTANCE.toHex(dataBytes);
				manufacturerDataString = msdString;
				break;

			default:
				break;
		}
	}

	private final void parseAdvertisement(byte[] scanRecord) {
		int dataOffset;

		if (scanRecord == null) {
			return;
		}
		Logger.INSTANCE.info("ADVPARSER", "Parsing " + HexCodec.INSTANCE.toHex(scanRecord));
		for (dataOffset = 0; dataOffset < scanRecord.length; ) {
			// The length byte is read signed, so 0x80 or more becomes negative and ends parsing at
			// the test below, as does a zero length used as padding.
			int dataLengthUntyped = scanRecord[dataOffset++];

			Logger.INSTANCE.info("ADVPARSER", "length " + dataLengthUntyped);
			// The length counts the type byte plus the data and must fit in what remains; e.g. 02
			// 01 06 gives type 0x01 with one data byte 06 and moves the offset to 3.
			if (dataLengthUntyped <= scanRecord.length - dataOffset && dataLengthUntyped > 0) {
				int dataLength = dataLengthUntyped - 1;

				Logger.INSTANCE.info("ADVPARSER", "dataLength " + dataLength);
				Uint8 typeCode = Uint8.FACTORY.fromByte(scanRecord[dataOffset++]);
				Logger.INSTANCE.info("ADVPARSER", "typeCode " + typeCode.toByte());
				byte[] dataBytes = new byte[dataLength];
				System.arraycopy(scanRecord, dataOffset, dataBytes, 0, dataLength);

				Logger.INSTANCE.info("ADVPARSER", "dataBytes " + HexCodec.INSTANCE.toHex(dataBytes));
				dataOffset += dataLength;

				// dopóki brak danych producenta czytane jest tylko pole 0xFF, potem pozostałe pola
				if ((manufacturerDataString == null) == (typeCode.getValue() == 255)) {
					Logger.INSTANCE.error("SENSOR", "msd in ");
					Logger.INSTANCE.error("ADVPARSER", "update " + typeCode.getValue());
					parseAdField(typeCode, dataBytes);
				}
			} else {
				return;
			}
		}
	}

	public final BeaconPayload getManufacturerData() {
		BeaconPayload beaconPayload = manufacturerData;
		if (beaconPayload != null) {
			return beaconPayload;
		} else {
			// Throws when no manufacturer data was parsed or cached, so the null return is never
			// reached.
			Intrinsics.throwUninitializedPropertyAccessException("msd");
			return null;
		}
	}

	public final DeviceStatus getStatus() {
		ServiceData serviceData = getServiceData();
		if (serviceData != null) {
			return serviceData.getProperty();
		} else {
			return null;
		}
	}

	public final ServiceData getServiceData() {
		ServiceData serviceData = this.serviceData;
		if (serviceData != null) {
			return serviceData;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("serviceData");
			return null;
		}
	}

	public boolean equals(Object other) {
		if (other == null) {
			return false;
		} else {
			if (other instanceof AdvertisementData) {
				// Equality rests only on the service data; address, name and manufacturer data are
				// not compared.
				if (Intrinsics.areEqual(this.getServiceData(), ((AdvertisementData)other).getServiceData())) {
					return true;
				}
			}

			return false;
		}
	}

	public final boolean hasValidBroadcastKey() {
		Logger.INSTANCE.error("BROADCASTKEY", "hasValidBroadcastKey() " + !this.getServiceData().hasError());
		// True when the ServiceData reports no error.
		return !this.getServiceData().hasError();
	}

	public String toString() {
		return HexCodec.INSTANCE.toHex(this.rawBytes);
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}
	}

	public static final AdvertisementData.Companion Companion = new AdvertisementData.Companion(null);
	@NotNull
	private static final String prefsName = "scanRespMem";


}
