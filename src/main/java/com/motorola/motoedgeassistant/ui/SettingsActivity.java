/*
 * Main settings screen. It makes night mode follow the system before creation, then turns off
 * discovery, syncs DoubleTapSettings and reports one launch source for check-in. Like the action
 * screen, it closes its task when the desktop-mode preference changes while an external display is
 * attached.
 */
package com.motorola.motoedgeassistant.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.util.Logger;

import app.checkin.CheckinPrefs;
import app.discovery.NegativeDismissReceiver;
import app.discovery.DiscoveryManager;
import app.checkin.CheckinKeys;
import app.feature.DoubleTapSettings;
import app.settings.SettingsBaseActivity;
import desktopmode.DesktopModeHelper;
import com.motorola.motofpstouch.R;

import static app.util.AppConfigKt.SETTINGS_TAG;

public final class SettingsActivity extends SettingsBaseActivity {

    private final String tag = SETTINGS_TAG;

    @Override
    protected void onCreate(Bundle onSavedState) {
        // Set before super.onCreate so the mode is already in place when the activity is created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate(onSavedState);

        Logger.INSTANCE.debug(tag,"OnCreate");

        setContentView(R.layout.activity_settings_nav);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        DiscoveryManager.INSTANCE.disableDiscovery(this);
        NegativeDismissReceiver.INSTANCE.finishDiscovery(this, false);

        setupHeader(R.string.action_title, -1);

        DoubleTapSettings.Companion.syncSettings(this);

        // Checked in priority order: the edge-settings extra set to true wins, then the discovery
        // extra set to true, which is reported with the shown count, and otherwise the plain
        // settings source. An extra that is present but false falls through to the next check.
        if (getIntent() != null && getIntent().hasExtra(SettingsActivityEdge.Companion.getLaunchFromKey())
                && getIntent().getBooleanExtra(SettingsActivityEdge.Companion.getLaunchFromKey(), false)) {
            CheckinPrefs.INSTANCE.reportLaunch(this, CheckinKeys.INSTANCE.getEdgeSettingsSource());
        } else if (getIntent() != null && getIntent().hasExtra(NegativeDismissReceiver.INSTANCE.getFromFdnExtraKey())
                && getIntent().getBooleanExtra(NegativeDismissReceiver.INSTANCE.getFromFdnExtraKey(), false)) {
            CheckinPrefs.INSTANCE.reportLaunchWithDetail(this, CheckinKeys.INSTANCE.getDiscoverySource(),
                    DiscoveryManager.INSTANCE.getShownCount(this));
        } else {
            CheckinPrefs.INSTANCE.reportLaunch(this, CheckinKeys.INSTANCE.getSettingsSource());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // An intent carrying enable_double_tap replaces this instance: it finishes and restarts
        // with that intent, so onCreate handles it fresh.
        if (newIntent != null && newIntent.hasExtra("enable_double_tap")) {
            Logger.INSTANCE.debug(tag,"Finish and start onNewIntent");

            finish();
            startActivity(newIntent);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key != null && key.equals("is_desktop_mode")) {
            if (!DesktopModeHelper.INSTANCE.hasExternalDisplay(this)) {
                return;
            }
            Logger.INSTANCE.debug(tag,"Finish the activity in desktop mode");
            finishAndRemoveTask();
        }
    }
}
