package app.module;

import io.reactivex.Completable;

/**
 * OutputModule. Module with outputs which can be set on or off.
 */
public interface OutputModule extends DeviceModule {
    /**
     * @returns {true} if channel is set on, {false} otherwise.
     */
    boolean isChannelOn(int channelIndex);

    /**
     * Turn on or off chosen {number} channel.
     *
     * @param num - channel number.
     * @param enabled - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setChannel(int num,boolean enabled);

    /**
     * Number of outputs that isChannelOn and setChannel address by index or number.
     */
    int getChannelCount();
}
