/*
 * Runs runtime permission requests through a short-lived activity and hands the results back over
 * a ResultReceiver. A request method stores the phone number and Context in static fields.
 * startPermissionRequest then launches PermissionRequestActivity with the receiver, the permission
 * names and the request code as extras. The activity asks for any missing permission, tracks
 * repeated denials, and sends the granted names through ResultForwarder to an OverlayController on
 * the main thread. When a permission is granted while CALL_PHONE is still missing and a number is
 * pending, it chains a CALL_PHONE request using the stored Context; otherwise it clears the stored
 * Context and overlay.
 */
package com.motorola.shortcutspanel.shortcuts.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import app.util.AppConfig;
import app.util.Logger;
import shortcut.AppUtils;

import com.motorola.shortcutspanel.shortcuts.OverlayController;
import com.motorola.shortcutspanel.shortcuts.PermissionOverlayService;

public final class EAPermissionHelper {
    public static final EAPermissionHelper instance = new EAPermissionHelper();
    private static final String logTag = AppConfig.INSTANCE.getTag();
    /**
     * Shared between a request and its result. Both request methods set it, the activity reads it
     * to chain a CALL_PHONE request, and it is cleared to null once no follow-up is pending.
     */
    private static Context context = null;
    /**
     * Set by requestContactLookup and reused by requestCallPermission, so a chained CALL_PHONE
     * request reports to the same controller. It is cleared together with context.
     */
    private static OverlayController overlay = null;
    /**
     * Number saved by the latest request; a non-null value is one condition for chaining a
     * CALL_PHONE request after a grant.
     */
    private static String pendingNumber = null;

    /**
     * Launched through startPermissionRequest, which supplies the receiver, the permission array
     * and the request code that onStart reads.
     */
    public static final class PermissionRequestActivity extends AppCompatActivity {
        private static final String logTag = AppConfig.INSTANCE.getTag();
        private final Bundle resultBundle = new Bundle();
        private ResultReceiver resultReceiver;
        private String[] requestedPermissions;
        private int requestCode;

        /**
         * Returns true at the first permission not granted and false for an empty array; with an
         * empty array, onStart sends the empty array straight back without prompting.
         */
        private final boolean anyPermissionMissing(String[] permissions) {
            for (String permission : permissions) {
                // Any value other than PERMISSION_GRANTED counts as missing.
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Intrinsics.checkParameterIsNotNull(permissions, "permissions");
            Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
            // Runs parallel to permissions: a granted name sits at its own index and a denied one
            // leaves null there. Example: for {READ_CONTACTS, CALL_PHONE} with only the second
            // granted, the array is {null, CALL_PHONE}.
            String[] grantedPermissions = new String[permissions.length];
            String number = EAPermissionHelper.instance.getPendingNumber();
            boolean phoneRequestPending = false;
            int index = 0;
            for (String permission : permissions) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions[index] = permission;
                    Logger.INSTANCE.debug(logTag, "Request code: " + requestCode + " Permission granted: " + permission);
                    // A grant clears the stored denial mark, so a later denial of this permission
                    // counts as the first again.
                    AppUtils.Companion.setPermissionDenied(this, permission, false);
                    EAPermissionHelper helper = EAPermissionHelper.instance;
                    Context helperContext = EAPermissionHelper.getContext(helper);
                    if (helperContext == null) {
                        // A request method must have stored a Context before results arrive; if it
                        // is null, a NullPointerException is thrown.
                        Intrinsics.throwNpe();
                        throw null;
                    } else if (helper.hasMissingPermission(helperContext, new String[]{"android.permission.CALL_PHONE"}) && number != null) {
                        Logger.INSTANCE.debug(logTag, "Add-on Phone permission request pending");
                        phoneRequestPending = true;
                    }
                } else {
                    boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permission);
                    Logger.INSTANCE.debug(logTag, "Request code: " + requestCode + ". Permission:" + permission + " Is temp denial:" + shouldShowRequestPermissionRationale);
                    // A false rationale after a denial means the system will not show a rationale.
                    // Only this case is tracked, so a denial that still allows a rationale leaves
                    // the stored mark unchanged.
                    if (!shouldShowRequestPermissionRationale) {
                        // A repeated denial starts PermissionOverlayService with the permission
                        // name, while the first one only sets the mark. Example: the first denial
                        // without rationale sets the mark and starts no service; the next such
                        // denial finds the mark and starts the service.
                        if (AppUtils.Companion.isPermissionDenied(this, permission)) {
                            Logger.INSTANCE.debug(logTag, "Subsequent denial");
                            Intent intent = new Intent(this, PermissionOverlayService.class);
                            intent.putExtra(PermissionOverlayService.Companion.getPermissionNameKey(), permission);
                            startService(intent);
                        }
                        AppUtils.Companion.setPermissionDenied(this, permission, true);
                    }
                }
                index++;
            }
            // The result goes out with the request code the system passed back, before this
            // activity finishes.
            this.resultBundle.putStringArray("key_permission_name", grantedPermissions);
            ResultReceiver resultReceiver = this.resultReceiver;
            if (resultReceiver != null) {
                resultReceiver.send(requestCode, this.resultBundle);
                finish();
                // The chained request starts a new PermissionRequestActivity from the stored
                // Context. Context and overlay are kept here so that the chained request's result
                // path can clear them.
                if (phoneRequestPending) {
                    if (number != null) {
                        Logger.INSTANCE.debug(logTag, "Requesting add-on Phone permission");
                        EAPermissionHelper helper = EAPermissionHelper.instance;
                        Context helperContext = EAPermissionHelper.getContext(helper);
                        if (helperContext != null) {
                            helper.requestCallPermission(helperContext, number);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                } else {
                    // With no follow-up pending, the static fields drop their references to the
                    // Context and the controller.
                    EAPermissionHelper.setContext(EAPermissionHelper.instance, null);
                    EAPermissionHelper.setOverlay(EAPermissionHelper.instance, null);
                }
            } else {
                // A missing receiver extra ends here with a NullPointerException.
                Intrinsics.throwNpe();
                throw null;
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            Logger.INSTANCE.debug(logTag, " onstart of permisison requester activity");
            // Extras are read on every start, not only on create. A missing request code defaults
            // to 102, the code both request methods use.
            this.resultReceiver = getIntent().getParcelableExtra("EA_key_results_receiver");
            this.requestedPermissions = getIntent().getStringArrayExtra("EA_key_permissions");
            int requestCode = getIntent().getIntExtra("EA_key_request_code", 102);
            this.requestCode = requestCode;
            String[] permissions = this.requestedPermissions;
            if (permissions != null) {
                if (anyPermissionMissing(permissions)) {
                    Logger.INSTANCE.debug(logTag, "Calling request permission ");
                    // Returns without finishing; the activity stays until
                    // onRequestPermissionsResult sends the result or onStop removes it.
                    requestPermissions(permissions, requestCode);
                    return;
                }
                Log.d(logTag, "Permission is already granted");
                // When every permission is already granted, the full requested array is reported
                // as granted and no dialog is shown.
                this.resultBundle.putStringArray("key_permission_name", this.requestedPermissions);
                ResultReceiver resultReceiver = this.resultReceiver;
                if (resultReceiver != null) {
                    resultReceiver.send(requestCode, this.resultBundle);
                    finish();
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            Log.d(logTag, "onStop");
            // Once the activity is no longer visible, it is finished and its whole task is
            // removed.
            finishAndRemoveTask();
        }
    }

    public interface ResultCallback {
        void onResult(int requestCode, Bundle resultData);
    }

    /**
     * Carried into the activity as a parcelable extra. Results are posted to the Handler given at
     * construction, which startPermissionRequest ties to the main looper, and then passed to the
     * callback.
     */
    public static final class ResultForwarder extends ResultReceiver {
        final EAPermissionHelper.ResultCallback callback;

        ResultForwarder(EAPermissionHelper.ResultCallback resultCallback, Handler handler) {
            super(handler);
            this.callback = resultCallback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A null result bundle throws here; the activity always sends its own non-null bundle.
            Intrinsics.checkParameterIsNotNull(resultData, "resultData");
            this.callback.onResult(resultCode, resultData);
        }
    }

    private EAPermissionHelper() {
    }

    // Static accessors for the helper's state, used by PermissionRequestActivity.
    public static final Context getContext(EAPermissionHelper helper) {
        return context;
    }

    /**
     * Writes the shared static field; the helper argument is not read.
     */
    public static final void setContext(EAPermissionHelper helper, Context ctx) {
        context = ctx;
    }

    public static final void setOverlay(EAPermissionHelper helper, OverlayController overlayController) {
        overlay = overlayController;
    }

    private final void startPermissionRequest(Context ctx, ResultCallback resultCallback, String[] permissions, int requestCode) {
        // The callback is the OverlayController passed in by the request methods, so it receives
        // each result on the main thread.
        ResultForwarder resultForwarder = new ResultForwarder(resultCallback, new Handler(Looper.getMainLooper()));
        Intent intent = new Intent(ctx, PermissionRequestActivity.class);
        intent.putExtra("EA_key_results_receiver", resultForwarder);
        intent.putExtra("EA_key_permissions", permissions);
        intent.putExtra("EA_key_request_code", requestCode);
        // NEW_TASK is needed when ctx is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.INSTANCE.debug(logTag, "Starting  placeholder activity");
        ctx.startActivity(intent);
    }

    public final String getPendingNumber() {
        return pendingNumber;
    }

    /**
     * True only when both READ_CONTACTS and CALL_PHONE are granted.
     */
    public final boolean hasContactAndCallPermissions(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "context");
        return !hasMissingPermission(ctx, new String[]{"android.permission.READ_CONTACTS", "android.permission.CALL_PHONE"});
    }

    /**
     * Returns true at the first permission not granted; an empty array yields false.
     */
    public final boolean hasMissingPermission(Context ctx, String[] permissions) {
        Intrinsics.checkParameterIsNotNull(ctx, "context");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        for (String permission : permissions) {
            if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public final boolean isReadContactsPermissionMissing(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "context");
        // Unlike hasMissingPermission, this uses checkCallingOrSelfPermission, which also counts
        // the permission as held when an IPC caller holds it.
        return ctx.checkCallingOrSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED;
    }

    public final void requestCallPermission(Context ctx, String number) {
        Intrinsics.checkParameterIsNotNull(ctx, "context");
        Intrinsics.checkParameterIsNotNull(number, "number");
        // State is stored before launching so the activity can read the number and Context when
        // the result comes back.
        pendingNumber = number;
        context = ctx;
        String[] permissions = {"android.permission.CALL_PHONE"};
        if (ctx == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Prefers the controller stored by requestContactLookup and falls back to the
        // OverlayController singleton; if neither exists, a NullPointerException is thrown.
        OverlayController overlayController = overlay;
        if (overlayController == null) {
            overlayController = OverlayController.Companion.getInstance();
            if (overlayController == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        startPermissionRequest(ctx, overlayController, permissions, 102);
    }

    public final void requestContactLookup(Context ctx, String number) {
        Intrinsics.checkParameterIsNotNull(ctx, "context");
        Intrinsics.checkParameterIsNotNull(number, "number");
        // Overwrites any earlier pending number and Context, so only the latest request can be
        // chained.
        pendingNumber = number;
        context = ctx;
        OverlayController overlayController = OverlayController.Companion.getInstance();
        if (overlayController == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Stored so that a chained CALL_PHONE request from the activity reports to this same
        // controller.
        overlay = overlayController;
        String[] permissions = {"android.permission.READ_CONTACTS"};
        if (overlayController == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        startPermissionRequest(ctx, overlayController, permissions, 102);
    }
}
