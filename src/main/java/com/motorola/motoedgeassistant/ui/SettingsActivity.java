package com.motorola.motoedgeassistant.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import lib.common.core.log.LogTags;
import lib.common.core.log.Logger;

import com.motorola.common.instrumentation.InstrumentationReporter;
import com.motorola.motoedgeassistant.discovery.DiscoveryFeatures;
import com.motorola.motoedgeassistant.discovery.DiscoveryHelpers;
import com.motorola.motoedgeassistant.instrumentation.ExtrasKeys;
import com.motorola.motoedgeassistant.prefs.FeatureSettings;
import com.motorola.motoedgeassistant.receiver.DesktopModeReceivers;
import com.motorola.motofpstouch.R;

public final class SettingsActivity extends ToolbarActivity {

    /**
     * Hosts the main settings screen and reports which entry point opened it.
     */
    private final String tag = LogTags.INSTANCE.getSettingsTag();

    @Override
    protected void onCreate(Bundle onSavedState) {
        AppCompatDelegate.setDefaultNightMode(-1);
        super.onCreate(onSavedState);

        Logger.INSTANCE.debug(tag,"OnCreate");

        setContentView(R.layout.activity_settings_nav);
        // Listens for desktop mode changes; onDestroy unregisters it.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        DiscoveryHelpers.INSTANCE.markSettingsOpened(this);
        DiscoveryFeatures.INSTANCE.setDiscoveryPending(this, false);

        setToolbarTitle(R.string.action_title);

        // Syncs stored settings before anything reads them on this screen.
        FeatureSettings.INSTANCE.syncSettings(this);

        // Exactly one launch is reported. The edge flag takes precedence over the discovery flag.
        // A missing or false flag counts as a plain settings launch.
        if (getIntent() != null && getIntent().hasExtra(SettingsActivityEdge.Companion.getFromEdgeExtraKey())
                && getIntent().getBooleanExtra(SettingsActivityEdge.Companion.getFromEdgeExtraKey(), false)) {
            InstrumentationReporter.INSTANCE.reportLaunch(this, ExtrasKeys.INSTANCE.getEdgeSettingsSource());
        } else if (getIntent() != null && getIntent().hasExtra(DiscoveryFeatures.INSTANCE.getFromDiscoveryExtraKey())
                && getIntent().getBooleanExtra(DiscoveryFeatures.INSTANCE.getFromDiscoveryExtraKey(), false)) {
            InstrumentationReporter.INSTANCE.reportLaunchWithDetail(this, ExtrasKeys.INSTANCE.getDiscoverySource(),
                    DiscoveryHelpers.INSTANCE.getDiscoveryState(this));
        } else {
            InstrumentationReporter.INSTANCE.reportLaunch(this, ExtrasKeys.INSTANCE.getSettingsSource());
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
        // An intent carrying enable_double_tap makes this instance finish and relaunch with that
        // intent. Other new intents are ignored.
        if (newIntent != null && newIntent.hasExtra("enable_double_tap")) {
            Logger.INSTANCE.debug(tag,"Finish and start onNewIntent");

            finish();
            startActivity(newIntent);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Closes the task only when the desktop mode preference changes and desktop mode is now
        // on.
        if (key != null && key.equals("is_desktop_mode")) {
            boolean checkDesktop = DesktopModeReceivers.INSTANCE.isDesktopMode(this);
            if (!checkDesktop) {
                return;
            }
            Logger.INSTANCE.debug(tag,"Finish the activity in desktop mode");
            finishAndRemoveTask();
        }
    }
}
