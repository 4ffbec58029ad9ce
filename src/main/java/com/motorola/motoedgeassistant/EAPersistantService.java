/*
 * Sets up the shortcut panel machinery when a client binds and releases it when the client
 * unbinds. onBind passes to the base service and runs initialize() only when a binder comes back.
 * initialize() builds a ShortcutsManager, stores it in a static field and configures it, then
 * registers the settings observer and receivers. The Companion's start() and stop() work on that
 * same static manager, so initialize() must have run before either is called; otherwise they
 * throw. onUnbind disables the manager and discovery only while the feature is active.
 */
package com.motorola.motoedgeassistant;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.device.DesktopModeHelper;
import app.feature.DoubleTapSettings;
import app.shortcuts.ShortcutsManager;
import app.torvalix.TorvaLixConfig;
import app.util.AppConfig;
import app.util.Logger;

import app.discovery.DiscoveryManager;
import com.motorola.common.instrumentation.CheckinMainJobService;
import com.motorola.motoedgeassistant.provider.appsettings.AppSettingsObserver;
import com.motorola.motoedgeassistant.receiver.DesktopModeReceivers;
import com.motorola.motoedgeassistant.receiver.PanelReceivers;
import com.motorola.motoedgeassistant.receiver.ServiceReceivers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import shortcut.AppContextHolder;

/**
 * Bound service that sets up the shortcuts manager, settings observer and receivers on bind
 * and tears them down again on unbind.
 */
public final class EAPersistantService extends BaseAssistantService {
    private static final String TAG = AppConfig.INSTANCE.getTag();
    /**
     * Static so Companion.start()/stop() can reach it from any context; null until initialize()
     * runs, and each later bind replaces it with a new manager.
     */
    private static ShortcutsManager shortcutsManager;
    public static final Companion Companion = new Companion(null);

    public static final ShortcutsManager getShortcutsManager() {
        return shortcutsManager;
    }

    private final void initialize() {
        Logger.INSTANCE.debug(TAG, " Initializing Power Touch");
        DoubleTapSettings.Companion.init(this);
        // Read before enableDiscovery() below, so the preset config is built from the
        // discoverability the app had before this bind.
        boolean discoverable = DiscoveryManager.INSTANCE.isAppDiscoverable(this);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
        AppContextHolder.INSTANCE.init(applicationContext);
        ShortcutsManager manager = new ShortcutsManager(this);
        shortcutsManager = manager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shortcutsManager");
            throw null;
        }
        manager.setup(TorvaLixConfig.Companion.buildPresetConfig(this, discoverable, false));
        if (!discoverable) {
            DiscoveryManager.INSTANCE.enableDiscovery(this);
        }
        CheckinMainJobService.Companion.schedule(this);
        AppSettingsObserver.INSTANCE.register(this);
        // start() needs shortcutsManager to be set, which the assignment above guarantees at this
        // point; when the feature is off the manager is configured but stays disabled.
        if (DoubleTapSettings.Companion.isEnabled(this)) {
            Companion.start(this);
        }
        ServiceReceivers.INSTANCE.register(this);
        // Registered only on supporting devices, while onUnbind unregisters these receivers
        // unconditionally.
        if (DesktopModeHelper.Companion.isDesktopModeSupported(this)) {
            DesktopModeReceivers.INSTANCE.register(this);
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        IBinder onBind = super.onBind(intent);
        Logger.INSTANCE.debug(TAG, "onBind");
        // A null binder from the base service means nothing is set up, and the null is returned to
        // the caller unchanged.
        if (onBind != null) {
            initialize();
        }
        return onBind;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.INSTANCE.debug(TAG, "onCreate");
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        Logger.INSTANCE.debug(TAG, "OnDestroy");
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        Logger.INSTANCE.debug(TAG, "onUnbind");
        // The manager and discovery are torn down only while the feature is active. The receivers
        // and observer registered in initialize() are released either way.
        if (DoubleTapSettings.Companion.isActive(this)) {
            DiscoveryManager discoveryManager = DiscoveryManager.INSTANCE;
            // The second argument is true exactly when the app is currently not discoverable.
            discoveryManager.disableDiscovery(this, !discoveryManager.isAppDiscoverable(this));
            ShortcutsManager manager = shortcutsManager;
            if (manager != null) {
                manager.disable();
                PanelReceivers.INSTANCE.unregister(this);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("shortcutsManager");
                throw null;
            }
        }
        AppSettingsObserver.INSTANCE.unregister(this);
        ServiceReceivers.INSTANCE.unregister(this);
        DesktopModeReceivers.INSTANCE.unregister();
        return super.onUnbind(intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Enables the shared manager, registers panel receivers, then validates shortcuts, in that
         * order; throws UninitializedPropertyAccessException if no bind has created the manager
         * yet.
         */
        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            ShortcutsManager manager = EAPersistantService.getShortcutsManager();
            if (manager != null) {
                manager.enable();
                PanelReceivers.INSTANCE.register(context);
                manager.validateShortcuts();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("shortcutsManager");
            throw null;
        }

        /**
         * Discovery is disabled first, so it is turned off even when the manager is missing and
         * the call then throws.
         */
        public final void stop(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            DiscoveryManager.INSTANCE.disableDiscovery(context, false);
            ShortcutsManager manager = EAPersistantService.getShortcutsManager();
            if (manager != null) {
                manager.disable();
                PanelReceivers.INSTANCE.unregister(context);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("shortcutsManager");
            throw null;
        }
    }
}
