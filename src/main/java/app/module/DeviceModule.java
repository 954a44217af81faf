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
     * @returns module info
     */
    Single<ModuleInfo> getModuleInfo();

    /**
     * @returns module access state
     */
    DeviceType getAccessState();


    /**
     * @returns {true} if module is paired in the user slot, {false} otherwise.
     */
    boolean isPairedAsUser();

    /**
     * @returns {true} if module is paired in the admin slot, {false} otherwise.
     */
    boolean isPairedAsAdmin();
    /**
     * Sets up a module in factory state: stores the admin password, makes the module private and
     * gives it a name.
     * @param newName - new module name, or null to keep the name.
     * @param password - admin password.
     */
    Completable factorySetup(String newName, String password);

    /**
     * Reads settings from the module.
     *
     * @param keys - list of settings keys.
     */
    Observable<Pair<AttributeType, Byte>> readSettings(List<? extends AttributeType> keys);
    /**
     * Sets the password of the given user slot.
     */
    Completable changePassword(UserSlot userSlot, String password);

    /**
     * Resets the module; the outcome is reported through the returned Completable, not by this
     * call returning.
     */
    Completable factoryReset();

    /**
     * Reads data for one user slot and yields it through a Single, whereas changePassword for a
     * slot only returns a Completable.
     */
    Single<Boolean> hasPasswordSet(UserSlot userSlot);

    /**
     * setPublicAccessState and setPrivateAccessState report their outcome through the returned
     * Completable, so chain on it before relying on the new state.
     */
    Completable setPublicAccessState();

    Completable setPrivateAccessState();

    /**
     * @returns module product name.
     */
    String getProductName();

    /**
     * @returns module individual name.
     */
    String getName();
    /**
     * @returns module label.
     */
    String getLabel();

    /**
     * @returns module class id.
     */
    int getClassId();

    /**
     * @returns module model id.
     */
    int getModelId();
    /**
     * Saves settings on the module.
     *
     * @param settings settings values, depending on module type
     */
    Completable saveSettings(List<? extends Pair<AttributeType, ? extends Number>> settings);
    /**
     * @returns firmware update progress.
     */
    Observable<Integer> updateFirmware(Context context, Uri uri);

    /**
     * @returns {true} if the admin password is valid for the module, {false} otherwise
     */
    boolean isValidAdminPassword(String adminPassword);

    /**
     * @returns signal strength of the module's last advertisement.
     */
    int getRssi();
/**
 * @returns module timestamp.
 */
    long getTimestamp();

    /**
     * Changes the module name.
     */
    Completable changeName(String name);

     /**
      * A plain int, separate from getAccessState, which gives the access state as a DeviceType.
      */
     int getProductCode();
}
