package app.module;

import app.rx.Completable;

/**
 * SwitchModule. Basic module which can be set on or off.
 */
public interface SwitchModule extends DeviceModule {
    /**
     * Turn on or off module.
     *
     * @param mode - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setPower(boolean mode);
}
