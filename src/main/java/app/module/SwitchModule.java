package app.module;

import io.reactivex.Completable;

/**
 * SwitchModule. Basic module which can be set on or off.
 */
public interface SwitchModule extends DeviceModule {
    /**
     * @returns {true} if module is set on, {false} otherwise.
     */
    boolean isOn();

    /**
     * Turn on or off module.
     *
     * @param mode - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setPower(boolean mode);
}
