/*
 * Handles broadcasts by checking the action: only ACTION_LOCALE_CHANGED is forwarded to
 * FeatureUpdater.Updater.onLocaleChanged with the context, while any other or null action is only
 * logged.
 */
package com.motorola.motoedgeassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

import com.motorola.motoedgeassistant.FeatureUpdater;

public final class LocaleChangedReceiver extends BroadcastReceiver {

    private final String tag = LocaleChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.INSTANCE.debug(tag, "onReceive action = " + action);

        if (action != null && action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            FeatureUpdater.Updater.onLocaleChanged(context);
        }
    }
}
