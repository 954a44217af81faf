package app.module;

import io.reactivex.Completable;

/**
 * ColorModule. A module which operates with color illuminators.
 */
public interface ColorModule extends DeviceModule {
    /**
     * @returns {true} if module is set on, {false} otherwise.
     */
    boolean isOn();

    /**
     * Turn on or off module.
     *
     * @param on - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setPower(boolean on);

    /**
     * @returns module color array values as [r:double, g:double, b:double].
     */
    double[] getValues();

    /**
     * Set module color values.
     *
     * @param r number indicating each color saturation R,
     * @param g number indicating each color saturation G,
     * @param b number indicating each color saturation B.
     * @returns action result
     */
    Completable setColor(double r, double g, double b);
}
