package io.dradetia.seed;

/**
 * Reported when an action is asked of a device that has not been loaded yet.
 */
public class DeviceUnavailableException extends Exception {

    public DeviceUnavailableException() {
        super("device not loaded");
    }
}
