/*
 * Turns each GATT client callback it overrides into an Intent broadcast sent from the given
 * service, so receivers get connection, discovery, read, write and notification events without
 * holding the callback. Each handler builds an Intent whose action names the event, limits
 * delivery to the service's own package with setPackage, adds the status, value, UUID and
 * device-address extras that event has, and sends it through the service. Action and extra names
 * are fixed string constants; most are exposed through static getters and a Companion that
 * forwards to them, but the read actions and the descriptor UUID and address keys have no getter
 * here, so receivers must use the same literal strings.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

/**
 * Przekazuje zdarzenia BluetoothGattCallback jako broadcasty ograniczone do pakietu usługi.
 */
public final class GattCallbackBroadcaster extends BluetoothGattCallback {

	/**
	 * Context used both for the package name that scopes every broadcast and for sendBroadcast
	 * itself.
	 */
	private final BluetoothLeService service;

	/**
	 * Nothing is sent until this object is passed to a GATT connection as its callback; it keeps
	 * only the service reference.
	 */
	public GattCallbackBroadcaster(BluetoothLeService shellService) {
		super();
		this.service = shellService;
	}

	/**
	 * Static accessors let receivers build matching IntentFilters from the same constants the
	 * broadcasts use.
	 */
	public static final String getCharacteristicChangedAction() {
		return characteristicChangedAction;
	}

	public static final String getCharacteristicWriteAction() {
		return characteristicWriteAction;
	}

	public static final String getConnectionStateAction() {
		return connectionStateAction;
	}

	public static final String getDescriptorWriteAction() {
		return descriptorWriteAction;
	}

	public static final String getServicesDiscoveredAction() {
		return servicesDiscoveredAction;
	}

	public static final String getCharUuidExtra() {
		return charUuidExtra;
	}

	public static final String getServUuidExtra() {
		return servUuidExtra;
	}

	public static final String getStateExtra() {
		return stateExtra;
	}

	public static final String getStatusExtra() {
		return statusExtra;
	}

	public static final String getValueExtra() {
		return valueExtra;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Notification path: carries the new value with the characteristic and service UUIDs and
		// the device address, but no status because this callback has none.
		Intent charChanged = new Intent(getCharacteristicChangedAction());

		charChanged.setPackage(service.getPackageName());
		charChanged.putExtra(getValueExtra(), characteristic.getValue());
		charChanged.putExtra(getCharUuidExtra(), characteristic.getUuid().toString());
		charChanged.putExtra(getServUuidExtra(), characteristic.getService().getUuid().toString());
		charChanged.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(charChanged);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		// Uses the private read action directly and sends the same extras as a notification plus
		// the status code.
		Intent charRead = new Intent(characteristicReadAction);

		charRead.setPackage(service.getPackageName());
		charRead.putExtra(getStatusExtra(), status);
		charRead.putExtra(getValueExtra(), characteristic.getValue());
		charRead.putExtra(getCharUuidExtra(), characteristic.getUuid().toString());
		charRead.putExtra(getServUuidExtra(), characteristic.getService().getUuid().toString());
		charRead.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(charRead);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Write results carry status and UUIDs but no value extra.
		Intent charWrite = new Intent(getCharacteristicWriteAction());

		charWrite.setPackage(service.getPackageName());
		charWrite.putExtra(getStatusExtra(), status);
		charWrite.putExtra(getCharUuidExtra(), characteristic.getUuid().toString());
		charWrite.putExtra(getServUuidExtra(), characteristic.getService().getUuid().toString());
		charWrite.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(charWrite);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Both ints are passed through unchanged: status is the GATT status code and newState the
		// profile connection state, e.g. BluetoothProfile.STATE_CONNECTED.
		Intent connectionStateChanged = new Intent(getConnectionStateAction());

		connectionStateChanged.setPackage(service.getPackageName());
		connectionStateChanged.putExtra(getStatusExtra(), status);
		connectionStateChanged.putExtra(getStateExtra(), newState);
		connectionStateChanged.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(connectionStateChanged);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Descriptor events add the descriptor UUID and walk from descriptor to characteristic to
		// service for the two parent UUIDs.
		Intent descRead = new Intent(descriptorReadAction);

		descRead.setPackage(service.getPackageName());
		descRead.putExtra(getStatusExtra(), status);
		descRead.putExtra(getValueExtra(), descriptor.getValue());
		descRead.putExtra(descUuidExtra, descriptor.getUuid().toString());
		descRead.putExtra(getCharUuidExtra(), descriptor.getCharacteristic().getUuid().toString());
		descRead.putExtra(getServUuidExtra(), descriptor.getCharacteristic().getService().getUuid().toString());
		descRead.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(descRead);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Same extras as a descriptor read, including the value, but under the public write
		// action.
		Intent descWrite = new Intent(getDescriptorWriteAction());

		descWrite.setPackage(service.getPackageName());
		descWrite.putExtra(getStatusExtra(), status);
		descWrite.putExtra(getValueExtra(), descriptor.getValue());
		descWrite.putExtra(descUuidExtra, descriptor.getUuid().toString());
		descWrite.putExtra(getCharUuidExtra(), descriptor.getCharacteristic().getUuid().toString());
		descWrite.putExtra(getServUuidExtra(), descriptor.getCharacteristic().getService().getUuid().toString());
		descWrite.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(descWrite);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Only the status and device address are sent; the discovered service list itself is not
		// put in the Intent.
		Intent servicesDiscovered = new Intent(getServicesDiscoveredAction());

		servicesDiscovered.setPackage(service.getPackageName());
		servicesDiscovered.putExtra(getStatusExtra(), status);
		servicesDiscovered.putExtra(descMacExtra, gatt.getDevice().getAddress());

		service.sendBroadcast(servicesDiscovered);
	}

	/**
	 * Akcje intencji
	 */
	private static final String connectionStateAction = "connectionStateChanged";
	private static final String servicesDiscoveredAction = "servicesDiscovered";
	private static final String characteristicWriteAction = "characteristicWrite";
	/**
	 * Neither this action nor descriptorReadAction has a public getter, so the receiving side must
	 * match the literal value.
	 */
	private static final String characteristicReadAction = "characteristicRead";
	private static final String characteristicChangedAction = "characteristicChanged";
	private static final String descriptorWriteAction = "descriptorWrite";
	private static final String descriptorReadAction = "descriptorRead";

	/**
	 * Extra
	 */
	private static final String stateExtra = "state";
	private static final String statusExtra = "status";
	private static final String valueExtra = "value";
	private static final String servUuidExtra = "servUuid";
	private static final String charUuidExtra = "charUuid";
	private static final String descUuidExtra = "descUuid";
	/**
	 * Key under which all seven broadcasts put the remote device address from gatt.getDevice(); it
	 * has no getter.
	 */
	private static final String descMacExtra = "descMac";

	/**
	 * Forwards each call to the matching static getter on the outer class, so callers reaching the
	 * constants through the companion get identical strings.
	 */
	public static final class Companion {

		/**
		 * The marker argument is ignored and construction delegates to the private no-argument
		 * constructor.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}

		public final String getCharacteristicChangedAction() {return GattCallbackBroadcaster.getCharacteristicChangedAction();}

		public final String getCharacteristicWriteAction() {return GattCallbackBroadcaster.getCharacteristicWriteAction();}

		public final String getConnectionStateAction() {return GattCallbackBroadcaster.getConnectionStateAction();}

		public final String getDescriptorWriteAction() {return GattCallbackBroadcaster.getDescriptorWriteAction();}

		public final String getServicesDiscoveredAction() {return GattCallbackBroadcaster.getServicesDiscoveredAction();}

		public final String getCharUuidExtra() {return GattCallbackBroadcaster.getCharUuidExtra();}

		public final String getServUuidExtra() {return GattCallbackBroadcaster.getServUuidExtra();}

		public final String getStateExtra() {return GattCallbackBroadcaster.getStateExtra();}

		public final String getStatusExtra() {return GattCallbackBroadcaster.getStatusExtra();}

		public final String getValueExtra() {return GattCallbackBroadcaster.getValueExtra();}
	}
	/**
	 * Single shared instance, created with a null marker when the class is initialised.
	 */
	public static final Companion companion = new Companion(null);
}
