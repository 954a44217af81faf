package app.module;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import android.util.Pair;
import app.device.DeviceType;
import app.device.model.AttributeType;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import app.user.UserSlot;

/**
 * DeviceModule. Root module abstraction.
 */
public interface DeviceModule {
    /**
     * @returns module state
     */
    Single<ModuleInfo> getState();

    /**
     * @returns module type
     */
    DeviceType getConfig();


    /**
     * @returns {true} if module is connected with hardware, {false} otherwise.
     */
    boolean isConnected();

    /**
     * @returns {true} if module is enabled, {false} otherwise.
     */
    boolean isEnabled();
    /**
     * Sends a command to the module.
     * @param key - command key.
     * @param value - command value.
     */
    Completable sendCommand(String key, String value);

    /**
     * Sends configuration profiles to the module.
     *
     * @param profiles - list of profiles.
     */
    Observable<Pair<AttributeType, Byte>> applyProfiles(List<? extends AttributeType> profiles);
    /**
     * Sends a request for the given user slot.
     */
    Completable sendRequest(UserSlot userSlot, String value);

    /**
     * Resets the module; the outcome is reported through the returned Completable, not by this
     * call returning.
     */
    Completable reset();

    /**
     * Reads data for one user slot and yields it through a Single, whereas sendRequest for a slot
     * only returns a Completable.
     */
    Single<Boolean> fetch(UserSlot userSlot);

    /**
     * start and stop report their outcome through the returned Completable, so chain on it before
     * relying on the new state.
     */
    Completable start();

    Completable stop();

    /**
     * @returns unique device key.
     */
    String getKey();

    /**
     * @returns module individual name.
     */
    String getName();
    /**
     * @returns module label.
     */
    String getLabel();

    /**
     * @returns module internal counter.
     */
    int getCount();

    /**
     * @returns module level.
     */
    int getLevel();
    /**
     * Sets new values for the module.
     *
     * @param values new values, depending on module type
     */
    Completable setValues(List<? extends Pair<AttributeType, ? extends Number>> values);
    /**
     * @returns importation completion state.
     */
    Observable<Integer> importFile(Context context, Uri uri);

    /**
     * @returns {true} if key supported by module, {false} otherwise
     */
    boolean isSupported(String key);

    /**
     * @returns current mode of the module.
     */
    int getMode();
/**
 * @returns module timestamp.
 */
    long getTimestamp();

    /**
     * Selects the given key on the module.
     */
    Completable select(String key);

     /**
      * A plain int, separate from getConfig, which gives the module type as a DeviceType.
      */
     int getType();
}
