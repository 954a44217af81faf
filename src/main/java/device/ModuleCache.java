/*
 * Wraps another DeviceManager and keeps a name-keyed list of the modules seen on its streams. Each
 * list from observeDeviceList() is merged into the cache, entries older than 30 seconds are
 * dropped, and a copy of the cache is emitted in place of the raw list. Single modules from
 * observeModules() are merged but passed through unchanged. Other calls are forwarded to the
 * delegate, and clearCache() empties the local list before forwarding.
 */
package device;

import manager.DeviceManager;
import app.user.UserSlot;
import app.module.DeviceModule;
import io.reactivex.Observable;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ModuleCache implements DeviceManager {
    private static final String TAG = "c";
    private DeviceManager delegate;
    /**
     * Also serves as the lock object; every change to the list happens inside synchronized blocks
     * on it.
     */
    private List<DeviceModule> cachedModules = new ArrayList<>();

    public ModuleCache(DeviceManager deviceManager) {
        this.delegate = deviceManager;
    }

    private List<DeviceModule> cacheModules(List<DeviceModule> modules) {
        for(DeviceModule module : modules)
            addOrReplaceModule(module);
        removeStaleModules();
        Log.d(TAG, "observeModuleList: cachedModules size: " + cachedModules.size());
        // A copy is returned so downstream holders do not see later changes to the cache.
        return new ArrayList<>(cachedModules);
    }

    private DeviceModule cacheModule(DeviceModule module) {
        addOrReplaceModule(module);
        return module;
    }

    // Drops modules whose timestamp is more than 30 seconds old.
    private void removeStaleModules() {
        synchronized (cachedModules) {
            long now = System.currentTimeMillis();
            List<DeviceModule> staleModules = new ArrayList<>();

            for (DeviceModule cachedModule : cachedModules) {
                // Stale means more than 30000 ms old, e.g. at now = 100000 a timestamp of 69999 is
                // dropped and 70000 is kept.
                if (now - 15000 * 2 > cachedModule.getTimestamp())
                    staleModules.add(cachedModule);
            }
            // Removal happens after the scan because removing during the for-each would throw
            // ConcurrentModificationException.
            for(DeviceModule staleModule : staleModules)
                cachedModules.remove(staleModule);
        }
    }

    private void addOrReplaceModule(DeviceModule module) {
        synchronized (cachedModules) {
            // Replace the old module if provided module have the same name.
            int pos = -1;
            for (int i = 0; i < cachedModules.size(); i++) {
                if (cachedModules.get(i).getName().equals(module.getName())) {
                    pos = i;
                    // Removing and re-inserting at the same index keeps the order, e.g. [A,B,C]
                    // with a new B becomes [A,C] and then [A,B',C].
                    cachedModules.remove(i);
                    break;
                }
            }

            if (pos == -1) {
                // A module with an unseen name is appended at the end.
                cachedModules.add(module);
            } else {
                cachedModules.add(pos, module);
            }
        }
    }

    @Override
    public Observable<DeviceModule> observeState() {
        return delegate.observeState();
    }

    @Override
    public Observable<DeviceModule> observeModules() {
        return delegate.observeModules().map(module -> cacheModule((DeviceModule) module));
    }

    @Override
    public Observable<List<DeviceModule>> observeDeviceList() {
        return delegate.observeDeviceList().map(modules -> cacheModules((List<DeviceModule>) modules));
    }

    @Override
    public void setMode(int mode) {
        delegate.setMode(mode);
    }

    @Override
    public void connect(String deviceName, UserSlot slot, String token) {
        delegate.connect(deviceName, slot, token);
    }

    @Override
    public void clearCache() {
        synchronized (cachedModules) {
            // The local list is cleared under the lock, then the delegate clears its own state.
            cachedModules.clear();
        }

        delegate.clearCache();
    }
}
