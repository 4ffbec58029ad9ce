package com.motorola.shortcutspanel.shortcuts.permissions;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards results from the permission activity to a ResultCallback on the handler's thread.
 */
public final class EAPermissionHelper$ResultForwarder extends ResultReceiver {
    final EAPermissionHelper.ResultCallback callback;

    EAPermissionHelper$ResultForwarder(EAPermissionHelper.ResultCallback resultCallback, Handler handler) {
        super(handler);
        this.callback = resultCallback;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        // A null bundle throws before the callback is reached.
        Intrinsics.checkParameterIsNotNull(bundle, "resultData");
        this.callback.onResult(i, bundle);
    }
}
