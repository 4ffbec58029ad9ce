/*
 * Runs as a foreground service that reacts to gesture and tutorial intents. onCreate posts an
 * ongoing notification on a minimum-importance channel, creating the channel if it is missing.
 * onStartCommand sends a gesture intent to handleGesture, which opens or dismisses the shortcut
 * overlay, and a tutorial intent to dispatchTutorialAction, which checks the key against
 * tutorialMode and tells every registered observer the result. The static pendingAction flag
 * decides whether the service stays alive after each start. A shared-preference listener watches
 * the panel-showing key and stops the service once the panel is gone. The overlay, tutorial mode
 * and observer list are static and shared through the Companion.
 */
package com.motorola.motoedgeassistant;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import app.checkin.CheckinKeys;
import app.checkin.CheckinPrefs;
import app.feature.DoubleTapSettings;
import app.settings.TutorialMode;
import app.torvalix.NotificationChannelHelper;
import app.util.AppConfig;
import app.util.Logger;

import com.motorola.common.CommonUtils;
import com.motorola.motofpstouch.R;
import com.motorola.motoedgeassistant.observer.TutorialCallback;
import com.motorola.motoedgeassistant.receiver.DesktopModeReceivers;
import com.motorola.shortcutspanel.shortcuts.OverlayController;
import com.motorola.shortcutspanel.shortcuts.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import shortcut.AppUtils;

public final class GestureActionService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = AppConfig.INSTANCE.getTag();
    /**
     * True while an overlay opened by a gesture may still be showing; read at the end of
     * onStartCommand and cleared when the panel-showing preference reports the panel hidden.
     */
    private static boolean pendingAction;
    /**
     * Set by showShortcutPanel() and nulled whenever the service stops itself; when it is non-null
     * and pendingAction is set, the next double tap dismisses the overlay instead of opening a new
     * one.
     */
    private static OverlayController shortcutPanel;
    /**
     * With the default NONE, every tutorial key yields ERROR and the dispatch switch falls to its
     * default case, so no callback fires.
     */
    private static TutorialMode tutorialMode = TutorialMode.TUTORIAL_MODE_NONE;
    /**
     * A plain unsynchronized list; adding the same observer twice makes it receive each result
     * twice, and removeObserver() drops one occurrence.
     */
    private static List<TutorialCallback> observers = new ArrayList();
    public static final Companion Companion = new Companion(null);

    public static final List getObservers() {
        return observers;
    }

    public static final void setTutorialMode(TutorialMode mode) {
        tutorialMode = mode;
    }

    private final NotificationChannel createChannel() {
        // The id must match the one ensureChannelId() looks up.
        return new NotificationChannel("MOTOFPSTOUCH", NotificationChannelHelper.Companion.getChannelName(this, "MOTOFPSTOUCH"), NotificationManager.IMPORTANCE_MIN);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onConfigurationChanged(Configuration configuration) {
        OverlayController overlayController;
        Intrinsics.checkParameterIsNotNull(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        Logger.INSTANCE.debug(TAG, "onConfigChange");
        // Config changes are forwarded only while an overlay exists.
        if ((overlayController = shortcutPanel) != null) {
            overlayController.onConfigurationChanged(configuration);
        }
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.INSTANCE.debug(TAG, "Starting foreground service...");
        // The channel is ensured first because the notification is built against its id; the fixed
        // id 5000 identifies this notification.
        startForeground(5000, buildNotification(ensureChannelId()));
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        Logger.INSTANCE.debug(TAG, "Stopping foreground service");
        // Covers the case where the service is destroyed while the listener added in
        // showShortcutPanel() is still registered.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        stopForeground(true);
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the panel-showing key matters; while the panel is still showing, nothing happens,
        // and once it is hidden the service unregisters itself, resets the shared state and stops.
        if (Intrinsics.areEqual(key, "is_panel_showing")) {
            if (AppUtils.Companion.isPanelShowing(this)) {
                return;
            } else {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                if (defaultSharedPreferences != null) {
                    defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                }
                Logger.INSTANCE.debug(TAG, "Stopping service");
                shortcutPanel = null;
                pendingAction = false;
                stopSelf();
            }
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        super.onStartCommand(intent, flags, startId);
        // The intent is ignored in landscape and in desktop mode, and pendingAction is left
        // unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || DesktopModeReceivers.INSTANCE.isDesktopMode(this)) {
            Logger.INSTANCE.debug(TAG, "Landscape mode not supported. Returning");
        } else {
            if (intent == null) {
                action = null;
            } else {
                action = intent.getAction();
            }
            if (action != null) {
                // The hash comparison only narrows the choice, and equals() confirms the action
                // string; any other action leaves pendingAction unchanged.
                int hashCode = action.hashCode();
                boolean keepRunning = true;
                if (hashCode != -1542429030) {
                    if (hashCode == 1531497101 && action.equals("com.motorola.motoedgeassistant.gesture")) {
                        // A missing extra gives -1, which handleGesture rejects as not handled
                        // unless education mode is on, and in that mode it launches nothing.
                        int gestureKey = intent.getIntExtra("gesture_action_key", -1);
                        Logger.INSTANCE.info(TAG, "Received onStartCommand action = " + action + " key= " + gestureKey);
                        if (!handleGesture(gestureKey)) {
                            keepRunning = false;
                        }
                        // Example: first double tap with key 1 and no pending action shows the
                        // panel; if show() returns true the flag becomes true and the service
                        // keeps running until the preference listener stops it.
                        pendingAction = keepRunning;
                    }
                } else if (action.equals("com.motorola.motoedgeassistant.tutorial")) {
                    int tutorialKey = intent.getIntExtra("tutorial_action_key", -1);
                    Logger.INSTANCE.info(TAG, "Received onStartCommand action = " + action + " key= " + tutorialKey);
                    if (!handleTutorialGesture(tutorialKey)) {
                        keepRunning = false;
                    }
                    // handleTutorialGesture() always returns false, so the service stops right
                    // after each tutorial dispatch.
                    pendingAction = keepRunning;
                }
            }
        }
        // Also decides the outcome for a null intent, an unknown action or the ignored landscape
        // case, where the value left from the previous start applies.
        if (!pendingAction) {
            Logger.INSTANCE.debug(TAG, "Action not pending.Stopping service");
            shortcutPanel = null;
            stopSelf();
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void addObserver(TutorialCallback tutorialCallback) {
            Intrinsics.checkParameterIsNotNull(tutorialCallback, "observer");
            getObservers().add(tutorialCallback);
        }

        public final void removeObserver(TutorialCallback tutorialCallback) {
            Intrinsics.checkParameterIsNotNull(tutorialCallback, "observer");
            getObservers().remove(tutorialCallback);
        }

        public final void setTutorialState(TutorialMode tutorialMode) {
            Intrinsics.checkParameterIsNotNull(tutorialMode, "state");
            GestureActionService.setTutorialMode(tutorialMode);
        }
    }

    /**
     * The same text is used for the collapsed line and the expanded big-text style, and the
     * notification is ongoing so the user cannot swipe it away while the service runs.
     */
    private final Notification buildNotification(String channelId) {
        Notification.Builder builder = new Notification.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_feature_notific);
        builder.setContentText(getString(R.string.fg_service_notif_text));
        builder.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.fg_service_notif_text)));
        builder.setOngoing(true);
        Resources resources = getResources();
        String header = resources.getString(R.string.moto_notification_header);
        Intrinsics.checkExpressionValueIsNotNull(header, "resources.getString(R.st\u2026moto_notification_header)");
        CommonUtils.Companion.substituteNotificationName(builder, this, header);
        Notification build = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(build, "Notification.Builder(thi\u2026er))\n            .build()");
        return build;
    }

    /**
     * Reuses the existing channel when the notification manager has it; otherwise builds one, and
     * if no NotificationManager is available it still returns the new id without registering the
     * channel.
     */
    private final String ensureChannelId() {
        NotificationChannel notificationChannel = null;
        Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(systemService instanceof NotificationManager)) {
            systemService = null;
        }
        NotificationManager notificationManager = (NotificationManager) systemService;
        if (notificationManager != null) {
            notificationChannel = notificationManager.getNotificationChannel("MOTOFPSTOUCH");
        }
        if (notificationChannel != null) {
            Logger.INSTANCE.debug(TAG, "getChannelId returning: " + notificationChannel.getId());
            String id = notificationChannel.getId();
            Intrinsics.checkExpressionValueIsNotNull(id, "it.id");
            return id;
        }
        NotificationChannel createChannel = createChannel();
        Logger.INSTANCE.debug(TAG, "created channel, id: " + createChannel.getId());
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(createChannel);
        }
        String id2 = createChannel.getId();
        Intrinsics.checkExpressionValueIsNotNull(id2, "newChannel.id");
        return id2;
    }

    /**
     * Always returns false, so the service stops after launching the education dialog; key -1
     * launches nothing.
     */
    private final boolean handleEducateGesture(int key) {
        Logger.INSTANCE.debug(TAG, "Handle educate gesture:" + key);
        if (key != -1) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.motorola.motoedgeassistant.ui.EducateModalDialogActivity");
            // NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Logger.INSTANCE.debug(TAG, "EducateModalDialogActivity not found for the calling package");
            }
        }
        return false;
    }

    private final boolean handleGesture(int key) {
        CheckinPrefs tracker;
        String checkinKey;
        // Any non-zero education state takes precedence over every key, including a double tap
        // that would otherwise close an open panel.
        if (DoubleTapSettings.Companion.getEducationState(this) != 0) {
            return handleEducateGesture(key);
        }
        if (key != 1) {
            Logger.INSTANCE.debug(TAG, "Not handling " + key);
            return false;
        } else if (!pendingAction || shortcutPanel == null) {
            // The gesture counter is always bumped, plus one of two counters depending on whether
            // a shortcut configuration has been set.
            CheckinPrefs.INSTANCE.increment(this, CheckinKeys.INSTANCE.getGestureKey());
            if (AppUtils.Companion.isShortcutConfigSet(this)) {
                tracker = CheckinPrefs.INSTANCE;
                checkinKey = CheckinKeys.INSTANCE.getConfiguredKey();
            } else {
                tracker = CheckinPrefs.INSTANCE;
                checkinKey = CheckinKeys.INSTANCE.getDefaultKey();
            }
            tracker.increment(this, checkinKey);
            return showShortcutPanel(this);
        } else {
            Logger.INSTANCE.debug(TAG, "Closing shortcutpanel on second double tap ");
            // Dismissal returns the still-true pendingAction, so the service keeps running until
            // the panel-showing preference turns false.
            OverlayController.Companion.dismiss();
            return pendingAction;
        }
    }

    /**
     * Returns false in both branches; outside tutorial mode the key is dropped without telling
     * observers.
     */
    private final boolean handleTutorialGesture(int key) {
        Logger.INSTANCE.debug(TAG, "handleTutorialGestures " + key);
        if (DoubleTapSettings.Companion.isInTutorialMode(this)) {
            dispatchTutorialAction(key);
            return false;
        }
        Logger.INSTANCE.debug(TAG, "App not in tutorial mode. Discarding the intent");
        return false;
    }

    private final void dispatchTutorialAction(int key) {
        GestureResult gestureResult;
        Logger.INSTANCE.debug(TAG, "Tutorial action received: " + key);
        Logger.INSTANCE.debug(TAG, "Expected action: " + tutorialMode);
        // Keys other than 1, 2 and 3, or a key that does not match the
        // expected mode, report ERROR.
        // The first tutorial action is recorded only once.
        if (!DoubleTapSettings.Companion.isTutorialActionRecorded(this)) {
            AssistantRouter.INSTANCE.recordTutorialAction(this);
        }
        if (key == 1) {
            if (tutorialMode == TutorialMode.TUTORIAL_MODE_DOUBLE_TAP) {
                gestureResult = GestureResult.SUCCESS;
            } else {
                gestureResult = GestureResult.ERROR;
            }
        } else if (key == 2) {
            if (tutorialMode == TutorialMode.TUTORIAL_MODE_SWIPE_UP || tutorialMode == TutorialMode.TUTORIAL_MODE_SWIPE_UP_TWICE) {
                gestureResult = GestureResult.SUCCESS;
            } else {
                gestureResult = GestureResult.ERROR;
            }
        } else if (key == 3) {
            if (tutorialMode == TutorialMode.TUTORIAL_MODE_SWIPE_DOWN || tutorialMode == TutorialMode.TUTORIAL_MODE_SWIPE_DOWN_TWICE) {
                gestureResult = GestureResult.SUCCESS;
            } else {
                gestureResult = GestureResult.ERROR;
            }
        } else {
            gestureResult = GestureResult.ERROR;
        }
        // The callback is picked by tutorialMode, not by the key: in SWIPE_UP mode a key of 1
        // gives ERROR and is delivered through onSwipeUp.
        for (TutorialCallback tutorialCallback : observers) {
            switch (tutorialMode) {
                case TUTORIAL_MODE_DOUBLE_TAP:
                    tutorialCallback.onDoubleTap(gestureResult);
                    break;
                case TUTORIAL_MODE_SWIPE_UP:
                case TUTORIAL_MODE_SWIPE_UP_TWICE:
                    tutorialCallback.onSwipeUp(gestureResult);
                    break;
                case TUTORIAL_MODE_SWIPE_DOWN:
                case TUTORIAL_MODE_SWIPE_DOWN_TWICE:
                    tutorialCallback.onSwipeDown(gestureResult);
                    break;
                default:
                    break;
            }
        }
    }

    private final boolean showShortcutPanel(Context context) {
        Logger.INSTANCE.debug(TAG, "Received : com.motorola.motoedgeassistant.gesture");
        // Without overlay permission the user is asked for it and false is returned, so
        // onStartCommand stops the service instead of waiting.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
            Context applicationContext = getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
            permissionHelper.requestOverlayPermission(applicationContext);
            return false;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences != null) {
            // Registered before the panel is shown so the panel-showing change that later stops
            // the service is caught. It is unregistered in onSharedPreferenceChanged() or onDestroy().
            defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        // A fresh controller replaces any earlier one on each opening gesture.
        shortcutPanel = new OverlayController(context);
        OverlayController overlayController = shortcutPanel;
        if (overlayController != null) {
            // The show() result becomes pendingAction in onStartCommand, so a failed show stops
            // the service.
            return overlayController.show();
        }
        return false;
    }
}
