package app.module;

import io.reactivex.Completable;

/**
 * ChannelModule. Module with channels which can be set on or off.
 */
public interface ChannelModule extends DeviceModule {
    /**
     * @returns {true} if channel is set on, {false} otherwise.
     */
    boolean isChannelOn(int channelIndex);

    /**
     * Turn on or off chosen {number} channel.
     *
     * @param num - channel number.
     * @param powered - on or off mode, true is on, false is off.
     * @returns action result
     */
    Completable setChannel(int num, boolean powered);

    /**
     * Number of channels that isChannelOn and setChannel address by index or number.
     */
    int getChannelCount();
}
