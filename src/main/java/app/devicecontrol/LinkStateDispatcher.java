package app.devicecontrol;

import app.receiver.ServiceStateReceiver;

import ble.shell.BleConnectionManager;

import pl.com.fenvovex.proxilib.api.service.BluetoothLeService;

/**
 * Delivers the link state broadcasts (connected, discovered, disconnected) of the bound service to
 * the connection manager, through a ServiceStateReceiver registered while a service is bound. The
 * twin of AuthSessionManager with ShellReceiver.
 */
public final class LinkStateDispatcher {
    private final ServiceStateReceiver receiver;

    public LinkStateDispatcher(BleConnectionManager connection) {
        this.receiver = new ServiceStateReceiver(connection);
    }

    public final void setService(BluetoothLeService service) {
        receiver.register(service.getApplicationContext());
    }

    public final void clearService() {
        receiver.unregister();
    }
}
