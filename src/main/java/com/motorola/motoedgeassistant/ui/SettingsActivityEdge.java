/*
 * Acts as a pass-through screen with no UI of its own: on create it picks a destination, starts it
 * in a new task with clear-top, and finishes itself. When the incoming intent carries the
 * overlay-permission request flag set to true, it notifies OverlayPermissionHelper and opens the
 * system screen that manages this package's permission to draw over other apps. Otherwise it opens
 * SettingsActivity, marked as launched from here.
 */
package com.motorola.motoedgeassistant.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.motorola.shortcutspanel.shortcuts.permissions.OverlayPermissionHelper;

public final class SettingsActivityEdge extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    private static final String launchFromExtra = "launch_from";
    private final String fragmentArgsKey = ":settings:fragment_args_key";
    private final String showFragmentArgsKey = ":settings:show_fragment_args";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same launch_from key that onCreate sets to true on the intent it forwards to
         * SettingsActivity.
         */
        public final String getLaunchFromKey() {
            return SettingsActivityEdge.getLaunchFromExtra();
        }
    }

    public static final String getLaunchFromExtra() {
        return launchFromExtra;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent;
        // Both checks must pass, so an absent or false flag falls through to the plain settings
        // branch.
        if (getIntent().hasExtra(OverlayPermissionHelper.INSTANCE.getRequestOverlayPermissionKey())
                && getIntent().getBooleanExtra(OverlayPermissionHelper.INSTANCE.getRequestOverlayPermissionKey(), false)) {
            OverlayPermissionHelper.INSTANCE.onOverlayPermissionRequest(this);
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            ComponentName componentName = new ComponentName(this, SettingsActivityEdge.class);
            Bundle fragmentArgs = new Bundle();
            // The flattened component name of this activity is sent twice, once as a direct extra
            // and once inside a bundle under the show-fragment-args key.
            fragmentArgs.putString(this.fragmentArgsKey, componentName.flattenToString());
            intent.putExtra(this.fragmentArgsKey, componentName.flattenToString()).putExtra(this.showFragmentArgsKey, fragmentArgs);
        } else {
            intent = new Intent(this, SettingsActivity.class);
            intent.putExtra(launchFromExtra, true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
