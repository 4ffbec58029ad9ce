package com.motorola.motoedgeassistant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.torvalix.AppFeatureHelper;
import app.util.Logger;

public final class TransientActivity extends Activity {
    private final String tag = TransientActivity.class.getSimpleName();

    private final void launchSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.INSTANCE.debug(this.tag, "Launch display settings");
        // finish() only marks the activity. onCreate still runs to the end, so settings is
        // launched and the feature state refreshed afterwards.
        finish();
        launchSettings();
        AppFeatureHelper.Companion.refreshFeatureState(this);
    }
}
