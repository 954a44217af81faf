/*
 * Application object that exposes itself through a static instance and builds its shared services
 * on first request. These services are the local and remote DeviceManager stores, a ModuleCache
 * repository over the local store, and Haptics. Each getter creates its object once and returns
 * the same object afterward. onCreate sets Calligraphy's default font.
 */
package io.dradetia.seed;

import manager.DeviceManager;
import manager.DeviceManagerFactory;

import app.module.ChannelModule;
import app.module.ColorModule;
import app.module.DimmerModule;
import app.module.OutputModule;
import app.module.PowerModule;
import app.module.SensorModule;
import app.module.SpectrumModule;

import app.haptic.Haptics;

import device.ModuleCache;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ProxiApplication extends Application {
    /**
     * Assigned in the constructor, so it is set before any activity or the app's onCreate runs.
     */
    private static ProxiApplication instance;

    private DeviceManager remoteStore;
    private DeviceManager repository;
    private Haptics haptics;
    private DeviceManager localStore;

    public ProxiApplication() {
        instance = this;
    }

    public static ProxiApplication getInstance() {
        return instance;
    }

    /**
     * The module types the remote store is built with. The list has seven classes.
     */
    private List getModuleClasses() {
        return Arrays.asList(
                OutputModule.class,
                DimmerModule.class,
                SensorModule.class,
                ColorModule.class,
                SpectrumModule.class,
                PowerModule.class,
                ChannelModule.class
        );
    }

    /**
     * The local store is created with false and the remote store with true. These are separate
     * DeviceManager instances.
     */
    private DeviceManager getLocalStore() {
        if (localStore == null) {
            localStore = DeviceManagerFactory.Builder.createLocal(this, false);
        }
        return localStore;
    }

    public DeviceManager getRemoteStore() {
        if (remoteStore == null) {
            remoteStore = DeviceManagerFactory.Builder
                    .createWithModules(this, true, getModuleClasses());
        }
        return remoteStore;
    }

    /**
     * Wraps the local store, not the remote one, in a ModuleCache. StartActivity uses this object
     * to connect shared devices.
     */
    public DeviceManager getRepository() {
        if (repository == null) {
            repository = new ModuleCache(getLocalStore());
        }
        return repository;
    }

    public Haptics getHaptics() {
        if (haptics == null) {
            haptics = new Haptics(this);
        }
        return haptics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the default font path and the attribute that layouts can use to override it
        // per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-RobotoRegular.ttf")
                .setFontAttrId(R. attr.fontPath)
                .build()
        );
    }
}
